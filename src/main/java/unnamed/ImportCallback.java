package unnamed;

import java.util.ArrayList;

/**
 * Callbacks that hand lists of names and codes to the view for display.
 */
public interface ImportCallback extends BaseListener {
	
	/**
	 * 显示文件夹和文件
	 * @param bankNames 银行名称
	 * @param bankCodes 银行编码
	 * @param bankInitials 银行首字母
	 */
	void showFiles(ArrayList<String> bankNames, ArrayList<String> bankCodes,
			ArrayList<String> bankInitials);

	/**
	 * 显示文件夹
	 */
	void showFolders(ArrayList<String> managerNames, ArrayList<String> managerCodes);
}
