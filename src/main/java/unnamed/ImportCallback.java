package unnamed;

import java.util.ArrayList;

public interface ImportCallback extends BaseListener {
	
	/**
	 * 显示文件夹和文件
	 * @param folderNames 文件夹
	 * @param fileNames 文件
	 * @param icons 文件图标
	 */
	void showFiles(ArrayList<String> folderNames, ArrayList<String> fileNames,
			ArrayList<String> icons);

	/**
	 * 显示文件夹
	 */
	void showFolders(ArrayList<String> folderNames, ArrayList<String> icons);
}
