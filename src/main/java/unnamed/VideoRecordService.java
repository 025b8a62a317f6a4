/*
 * Handles a policy's recorded video and its upload. It reads video paths and counts from lsrecord
 * and lscont, checks the files on disk and their media metadata, and deletes local files and
 * records. Each network call builds a JSON body, sends it through HttpRequest, and reports back on
 * the caller's Handler with a numeric what code: 1000, 1300, 2000, 2700, 2800, 3000, 4000 or 100.
 * pingHost runs the system ping, and the PingReader on its output posts a latency grade. Every SQL
 * value is quoted through sqlLiteral.
 */
package unnamed;

import android.content.Context;
import android.database.DatabaseUtils;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Message;

import com.sylarix.cs.common.app.App;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoRecordService {

	/**
	 * String.valueOf turns null into the text "null". sqlEscapeString then wraps the value in
	 * single quotes and doubles any inner quote, so O'Neil becomes 'O''Neil'.
	 */
	private static String sqlLiteral(String value){
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	public boolean isVideoMissing(BankItem myItem){
		SqlQueryHelper sqlQueryHelper = new SqlQueryHelper();
		String path = sqlQueryHelper.queryValue("select filepath from lsrecord where contid="+ sqlLiteral(myItem.getContId()) +
				"  and OperationType = 'video'");
		// A video can exist as path+".c", path+".d" or the bare path; both methods below check all
		// three.
		File cfile = new File(path+".c");
		File dfile = new File(path+".d");
		File encryptFile = new File(path);
		// The result is false as soon as any variant exists with 10000 bytes or less; otherwise it
		// is true, even when no file exists. Example: only a 50000-byte .d gives true; an
		// 8000-byte .c gives false.
		if(cfile.exists() && cfile.length()<=10000) {
			return false;
		}else if(encryptFile.exists()&&encryptFile.length()<=10000){
			return false;
		}
		if(dfile.exists()&&dfile.length()<=10000){
			return false;
		}else{
			return true;
		}

	}
	
	public boolean hasVideoFiles(BankItem myItem){
		SqlQueryHelper sqlQueryHelper = new SqlQueryHelper();
		String count = sqlQueryHelper.queryValue("select count(*) " +
				"from lsrecord where contid="+ sqlLiteral(myItem.getContId()) +
				"  and OperationType = 'video'");
		// A count of "0" means no video row, so no file paths are checked.
		if(count.equals("0")){
			return false;
		}else{
			String path = sqlQueryHelper.queryValue("select filepath from lsrecord where contid="+ sqlLiteral(myItem.getContId()) +
					"  and OperationType = 'video'");
			File dfile = new File(path+".d");
			File cfile = new File(path+".c");
			File encryptFile = new File(path);
			// Existence of any one variant is enough here; size is not checked.
			if(encryptFile.exists() ||cfile.exists() || dfile.exists()){
				return true;
			}else{
				return false;
			}

		}
	}

	/**是否存在busiNum
	 * @param myItem
	 * @return
	 */
	public boolean hasBusiNum(BankItem myItem){
		SqlQueryHelper sqlQueryHelper = new SqlQueryHelper();
		// The item's code must be non-empty and the stored businum must be non-empty, but the two
		// values are never compared.
		String busiNum = myItem.getCode();
		if(busiNum==null)return false;
		boolean  flag= false;
		if(myItem.getCode().equals("")) return false;
		String storedBusiNum = sqlQueryHelper.queryValue("select businum " +
				"from lscont where contid="+ sqlLiteral(myItem.getContId()));
		if(storedBusiNum != null && !storedBusiNum.equals("")) flag = true;

		return flag;

	}

	/**把businum转换成集合
	 * @param myItem
	 * @return
	 */
	public List<String> getValidBusiNums(BankItem myItem){
		//处理businum
		List<String> busiNums = splitByComma(myItem.getCode());
		List<String> validBusiNums = new ArrayList<>();
		for(String item : busiNums){
			// Entries shorter than four characters are dropped. Example: "11370001,2200,1137"
			// keeps ["11370001", "1137"].
			if(item.length() >=4 && item.substring(0, 4).equals("1137")){
				validBusiNums.add(item);
			}
		}

		return  validBusiNums;
	}

	/**
	 * 验证视频是否可用
	 * @return
	 */
	public boolean checkVideoValid(BankItem myItem){
		SqlQueryHelper sqlQueryHelper = new SqlQueryHelper();
		StringBuilder errorMessage = new StringBuilder();
		String videoPath = sqlQueryHelper.queryValue("select filepath from lsrecord where contid="+ sqlLiteral(myItem.getContId()) +
				"  and OperationType = 'video'");
		String duration = null;
		String height = null;
		// restoreFile runs before the retriever opens the path and hideExistingFile after it. Both
		// exception kinds are caught, so the hide step runs whether or not the metadata could be
		// read.
		CommonUtil.restoreFile(videoPath);
		MediaMetadataRetriever retriever  = new MediaMetadataRetriever();
		boolean usable = false;
		try {
			retriever.setDataSource(videoPath);
			height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
			duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
			// Example: height "720" with duration "15000" is usable; duration "0", or a null
			// height, is not.
			if(height!= null && !height.equals("null") && duration!=null && !duration.equals("0")) usable = true;
		} catch (IllegalArgumentException e) {
			errorMessage.append("checkvideoinfo==cause"+e.getCause()+"--message===" + e.getMessage());
			e.printStackTrace();
		}catch(RuntimeException e){
			errorMessage.append("=="+"cause"+e.getCause()+"--message===" + e.getMessage());
			e.printStackTrace();
		}

		if (!CommonUtil.hideExistingFile(videoPath)){
			errorMessage.append("===encryptFileForDestroyVedio==fail");
		}
		// The log is sent only if some error text was collected, and it is tagged with
		// AppState.contId rather than the item's id.
		if(errorMessage.toString().length()!=0) CommonUtil.uploadVideoLog(App.getAppContext(), errorMessage.toString(), AppState.contId);
		return usable;
	}

	/**上传信息给cos
	 * @param aTask
	 * @param handler
	 * @param context
	 */
	public void  commitAllData(final PolicyTask aTask, final Handler handler,Context context){
		final BankItem myItem = aTask.getItem();
		ResponseCallback rc = new ResponseCallback() {

			@Override
			public void onSuccess(Object obj) {
				Message msg = new Message();
				try {
					JSONObject result = new JSONObject(obj.toString());
					// On success the handler gets 2800 with the server's contNo.
					if(result.getString("success").equals("true")){
						msg.what = 2800;
						msg.obj = result.getJSONObject("data").getString("contNo");
						handler.sendMessage(msg);
					}else{
						JSONArray messagesResult = result.getJSONArray("messages");
						StringBuffer sb = new StringBuffer();
						// A single "null" message is replaced by fixed text. Otherwise the
						// messages are joined with no separator and a newline after the last, so
						// ["a","b"] gives "ab\n".
						if(messagesResult.length() == 1 && "null".equals(messagesResult.get(0).toString())){
							sb.append("服务器返回异常，请联系管理员");
						}else{
							for (int j = 0; j < messagesResult.length(); j++) {
								if(j == messagesResult.length() -1){
									sb.append(messagesResult.get(j)+"\n");
								}else{
									sb.append(messagesResult.get(j));
								}
							}
						}

						msg.what = 2000;
						msg.obj = sb.toString();
						handler.sendMessage(msg);
					}
				} catch (JSONException e) {
					msg.what= 3000;
					msg.obj = "服务器端返回错误。";
					handler.sendMessage(msg);
				}

			}

			@Override
			public void onFailure(final String result) {
				Message msg = new Message();
				msg.what = 4000;
				msg.obj = "请检查当前网络情况并重试";
				handler.sendMessage(msg);
			}

		};
		JSONObject comJsonObject = null;
		try {


			SqlQueryHelper sqlQueryHelper = new SqlQueryHelper();
			// buildPolicyJson supplies the base body; the following puts add upload fields to it.
			comJsonObject = CommonUtil.buildPolicyJson(myItem.getContId());
			comJsonObject.put("zipUrl", "");
			comJsonObject.put("versionNum", "3.1.4");
			comJsonObject.put("cloudFileId", CommonUtil.getVideoRemark(sqlQueryHelper, myItem.getContId()));
			comJsonObject.put("eqInfor", "android");
			comJsonObject.put("properson", myItem.getProperson());
			comJsonObject.put("bankCode", myItem.getBankCode());
			comJsonObject.put("banknetWork", myItem.getBankNetwork().toUpperCase());//网点
			comJsonObject.put("operation", myItem.getOperation());
			String cmsEnv = CommonUtil.getCmsEnv(myItem.getContId());
			String taskCmsEnv = aTask.getCmsEnv();
			// The body carries cmsEnv read from the stored contract; the task's value is only
			// logged.
			comJsonObject.put("cmsEnv",cmsEnv);
			LogUtil2.debug("commitAllData: -----"+cmsEnv+"----"+taskCmsEnv);

		} catch (JSONException e) {
			Message msg = new Message();
			msg.what = 3000;
			msg.obj = "组织数据失败，请联系管理员。";
			handler.sendMessage(msg);
			// A body that cannot be built sends 3000 and returns before any request goes out.
			return;
		}
		HttpRequest request = HttpRequest.getInstance(context);
		request.setUrl(ApiEndpoint.INTF_COMMITALLDATA4COS.toString());
		request.setCallback(rc);
		request.setParams(comJsonObject);
		request.send();
	}

	/**根据契约id删除整个保单
	 */
	public void deleteVideoRecord(String contid, Context context){
		File folder = new File(
				CommonUtil.getExternalStoragePath() + File.separator	+ "VideoRecorder"
						+ File.separator	+contid);
		if (folder.isDirectory()) {
			// Only direct children are deleted; File.delete on the folder returns false if
			// anything, such as a subfolder, is left.
			File[] files = folder.listFiles();
			// 循环删除
			for (int i = 0; i < files.length; i++) {
				files[i].delete();
			}
			folder.delete();// 删除所在的文件夹
		}
		DbHelper dbhelp=new DbHelper(context);

		// Both video and ScreenShoot records of the contract are removed, one file id at a time.
		QueryResult qs=dbhelp.queryRecords(
				"select * from lsrecord where contid="+sqlLiteral(contid)+" and (operationtype='video' or operationtype='ScreenShoot')");
		if(qs!=null&&qs.size()>0)
		{
			// Rows of QueryResult are read starting at 1, so the loop runs from 1 to size.
			for(int j=1;j<=qs.size();j++)
			{
				dbhelp.setFileId(qs.get(j).getFileId());
				dbhelp.deleteByFileId();
			}
		}

		// The contract's own file is deleted from disk, but this method does not delete the
		// contract row.
		ContractInfo contract = new ContractInfo();
		contract.setContId(contid);
		if(contract.load()){
			if(contract.getFilePath()!=null && !"".equals(contract.getFilePath())){
				File file = new File(contract.getFilePath());
				if(file.exists()){
					file.delete();
				}
			}
		}

	}

	/**从云端拿过已完成保单
	 * @param pageNum
	 * @param sortTime
	 * @param handler
	 * @param context
	 */
	public void getFinishedOrders(final int pageNum,
										  final String sortTime, final Handler handler, Context context) {
		ResponseCallback rc = new ResponseCallback() {

			@Override
			public void onSuccess(Object obj) throws IOException {
				SqlQueryHelper sqlQueryHelper = new SqlQueryHelper();
				Message msg = new Message();
				List result = new ArrayList<OrderInfo>();
				JSONObject jsonResult;
				try {
					jsonResult = new JSONObject(obj.toString());
					if (jsonResult.getString("success").equals("true")) {
						JSONObject datas = jsonResult.getJSONObject("data");
						// Every order of the page is given this same count from the data object.
						String count = datas.getString("count");
						// "result" is looked up at the top level, not inside "data"; when it is
						// absent the handler gets 100.
						if(!jsonResult.has("result")){
							Message emptyMsg = new Message();
							emptyMsg.what = 100;
							emptyMsg.obj = "没有更多数据了。";
							handler.sendMessage(emptyMsg);
							return;
						}
						JSONArray resultList = jsonResult
								.getJSONArray("result");
						for (int i = 0; i < resultList.length(); i++) {
							JSONObject orderInfo = (JSONObject) resultList
									.get(i);
							OrderInfo order = new OrderInfo();
							order.setBusiNum(orderInfo.getString("busiNum"));
							order.setContId(orderInfo
									.getString("contNo"));
							order.setMakeDate(orderInfo.getString("makeDate"));
							order.setStateName(orderInfo.getString("stateName"));
							order.setState(orderInfo.getString("stateFlag"));
							order.setUrl(orderInfo.getString("url"));
							order.setVideoDeleteFlag(orderInfo.getString("delFile"));
							order.setDeleteFlag(orderInfo.getString("isDel"));
							order.setOperation(orderInfo.getString("operation"));
							order.setCount(count);
							result.add(order);
						}
						msg.what = 1000;
						msg.obj = result;
						// arg1 carries the requested page number so the handler can tell which
						// page arrived.
						msg.arg1 = pageNum;
						handler.sendMessage(msg);
						return;
					} else {
						JSONArray messagesResult = jsonResult
								.getJSONArray("messages");
						StringBuffer sb = new StringBuffer();
						if(messagesResult.length() == 1 && "null".equals(messagesResult.get(0).toString())){
							sb.append("服务器返回异常，请联系管理员");
						}else{
							for (int j = 0; j < messagesResult.length(); j++) {
								if(j == messagesResult.length() -1){
									sb.append(messagesResult.get(j)+"\n");
								}else{
									sb.append(messagesResult.get(j));
								}
							}
						}

						msg.what = 2000;
						msg.obj = sb.toString();
						msg.arg1 = pageNum;
						handler.sendMessage(msg);
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					msg.what = 3000;
					msg.obj = "请检查当前网络情况并重试。";
					handler.sendMessage(msg);
				}
			}

			@Override
			public void onFailure(final String result) {
				Message msg = new Message();
				msg.what = 4000;
				msg.obj = "请检查当前网络情况并重试";
				msg.arg1 = pageNum;
				handler.sendMessage(msg);

			}

		};
		// A failed put is only printed; the request is still sent.
		JSONObject json = new JSONObject();
		try {
			json.put("pageNo", pageNum);
			json.put("sortTime", sortTime);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		HttpRequest request = HttpRequest.getInstance(context);
		request.setUrl(ApiEndpoint.INTF_GETALLFINISHORDERINFO.toString());
		request.setCallback(rc);
		request.setParams(json);
		request.send();

	}



	/**保存记录库中当前保单下录制视频的个数
	 * @param myItem
	 * @return
	 */
	public int countVideoRecords(BankItem myItem){
		int count = 0;
		String sql = "select * from LSRecord where OperationType='video' and contid=" + sqlLiteral(myItem.getContId());
		DbHelper dbHelper = new DbHelper();
		QueryResult qs = dbHelper.queryRecords(sql);
		// Only the recorded duration (seconds) of row 1 is used; no row or no duration gives 0.
		count = Integer.parseInt(qs.size() == 0 || qs.get(1).getRecordDuration().isEmpty() ? "0" : qs.get(1).getRecordDuration());
		return count;
	}

	/**获取lscont中录制视频个数
	 * @param contid
	 * @return
	 */
	public int getStoredCount(String contid){
		// No contract row, or an empty videoCount, gives 0; non-numeric text makes
		// Integer.parseInt throw NumberFormatException.
		String storedCount = "";
		int count = 0;
		ContractInfo contract = new ContractInfo();
		contract.setContId(contid);
		if(contract.load()){
			storedCount = contract.getVideoCount();
		}
		if (storedCount == null || storedCount.equals("")) {
			count = 0;
		} else {
			count = Integer.parseInt(storedCount);
		}
		return count;
	}

	/** 用逗号为分隔符 连接结合元素
	 * @param list
	 * @return
	 */
	public String joinWithComma(List<String> list) {
		// Example: ["a","b","c"] gives "a,b,c", and an empty list gives "".
		String resultString = "";
		if(list.size()==0) return resultString;
		List<String> tmp = list;
		for (int i=0; i<tmp.size(); i++) {
			if (i != tmp.size() - 1) {
				resultString += tmp.get(i) + ",";
			} else {
				resultString += tmp.get(i);
			}
		}
		return resultString;
	}

	/**用逗号切割字符串 返回结合
	 * @param str
	 * @return
	 */
	public List<String> splitByComma(String str) {
		List<String> result = new ArrayList<String>();
		if(str.equals("")) return result;
		// An empty string gives an empty list. String.split drops trailing empty parts, so "a,,b,"
		// gives ["a","","b"].
		String[] parts = str.split(",");
		for (String s : parts) {
			result.add(s);
		}
		return result;
	}

	public void getSign(final PolicyTask aTask,final Handler handler,Context context){
		LogUtil2.debug("newGetSign: ====" + aTask.getCmsEnv());
		final BankItem myItem = aTask.getItem();
		ResponseCallback rc = new ResponseCallback() {

			@Override
			public void onSuccess(Object obj) {
				Message msg = new Message();
				try {
					JSONObject resultObject = new JSONObject(obj.toString());
					// On success the sign is stored in AppState.sign, and the handler gets 1300
					// with the data JSON and the task index in arg1.
					if (resultObject.getString("success").equals("true")) {
						JSONObject signObj = resultObject
								.getJSONObject("data");
						AppState.sign = signObj.getString("sign");
						msg.what = 1300;
						msg.obj = signObj.toString();
						msg.arg1 = aTask.index;
						handler.sendMessage(msg);
					} else {
						// On failure the response, with contID added, goes to the handler as 2700;
						// every failure path clears the item's uploading flag.
						resultObject.put("contID", aTask.getItem().getContId());
						aTask.getItem().setUploading(false);
						msg.what = 2700;
						msg.obj = resultObject;
						msg.arg1 = aTask.index;
						handler.sendMessage(msg);
					}
				} catch (JSONException e) {
					aTask.getItem().setUploading(false);
					msg.what = 3000;
					msg.arg1 = aTask.index;
					msg.obj = "服务器端返回错误。";
					handler.sendMessage(msg);
				}
			}

			@Override
			public void onFailure(final String result) {
				aTask.getItem().setUploading(false);
				Message msg = new Message();
				msg.what = 4000;
				msg.arg1 = aTask.index;
				msg.obj = "请检查当前网络情况并重试";
				handler.sendMessage(msg);
			}

		};
		JSONObject comJsonObject;
		String count = myItem.getUploadTimes();
		// A missing upload count is sent as "0".
		if(count.equals("")) count ="0";
		try {
			comJsonObject = new JSONObject();
			comJsonObject.put("backetName", "buckett");
			comJsonObject.put("filename", myItem.getContId() + ".zip");
			comJsonObject.put("contno", myItem.getContId());
			comJsonObject.put("riskType", myItem.getRiskType());
			comJsonObject.put("busiNum",myItem.getCode());
			comJsonObject.put("eqInfor", "android");
			comJsonObject.put("versionNum", "3.1.4");
			comJsonObject.put("orgCode", CommonUtil.getOrgCode());

			comJsonObject.put("insurComCode", "24001");
			comJsonObject.put("cmsEnv", aTask.getCmsEnv());
			comJsonObject.put("comCode", "24001");
			comJsonObject.put("uploadTimes", count);

		} catch (JSONException e) {
			Message msg = new Message();
			msg.what = 3000;
			msg.obj = "组织数据失败，请联系管理员。";
			handler.sendMessage(msg);
			return;
		}
		HttpRequest request = HttpRequest.getInstance(context);
		request.setUrl(ApiEndpoint.INTF_GETSIGN_NEW.toString());
		request.setCallback(rc);
		request.setParams(comJsonObject);

		request.send();
	}

	public void pingHost(final Handler handler,String host,int count){

		try {
			// Pings are sent every 0.5 s, count times.
			Process process = Runtime.getRuntime().exec("/system/bin/ping -i 0.5 -c " + count + " " + host);
			//获得命令执行后在控制台的输出信息
			new Thread((new PingReader(process.getErrorStream(), "ErrorStream",handler))).start();
			new Thread((new PingReader(process.getInputStream(), "PingStream", handler))).start();
		} catch (IOException e) {
			e.printStackTrace();
			handler.sendEmptyMessage(2300);
		}
	}

	public class PingReader implements Runnable{
		public BufferedReader reader = null;
		public String streamName = null;
		public Handler handler;
		public PingReader(InputStream is, String name,Handler handler){

			try {
				// An InputStreamReader given a charset name can throw
				// UnsupportedEncodingException, an IOException; that path sends 2300.
				reader = new BufferedReader(new InputStreamReader(new BufferedInputStream(is), "UTF-8"));
				this.streamName = name;
				this.handler = handler;
			} catch (IOException e) {
				e.printStackTrace();
				this.handler.sendEmptyMessage(2300);
			}


		}
		@Override
		public void run() {

			Message msg = new Message();
			String line="";
			String avg="";
			String lost ="";
			StringBuilder result =  new StringBuilder();
			try {
				while ((line=reader.readLine())!=null) {
					Pattern pattern = null;
					Matcher matcher = null;
					if (line.contains("loss")) {
						// The match is a space, digits and %; the substring drops the space and
						// the %, so " 0% packet loss" gives lost = "0".
						pattern = Pattern.compile("\\s\\d*\\%");
						matcher = pattern.matcher(line);
						if (matcher.find()) {
							lost = line.substring(
									matcher.start() + 1, matcher.end() - 1);
						}
					}
					if (line.contains("avg")) {
						// The text is taken from the first '/' at or after index 20 up to the next
						// '.'. Example: in "rtt min/avg/max/mdev = 12.345/23.456/34.567/5.1 ms"
						// the '/' is at 29 and the '.' at 32, so avg = "23", the whole-millisecond
						// average.
						int i = line.indexOf("/", 20);
						int j = line.indexOf(".", i);
						System.out.println("延迟:" + line.substring(i + 1, j));
						avg = line.substring(i+1,j);
					}

				}
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
				// After a read error the method still goes on, so the PingStream reader can send
				// both 2300 and 2100.
				handler.sendEmptyMessage(2300);
			}
			// Grades: no average gives -1, 0–200 ms gives 0, 201–500 ms gives 1 and above 500 ms
			// gives 2. A loss above 10% forces 2, so avg 23 with 25% loss gives 2.
			if(streamName.equals("PingStream")){
				if(avg.equals("")){
					msg.obj = -1;
				}else{
					int pingTime = Integer.valueOf(avg);
					if(pingTime > 500){
						msg.obj = 2;
					}else if(pingTime <= 500 && pingTime>200){
						msg.obj = 1;
					}else if(pingTime <= 200 && pingTime >=0){
						msg.obj = 0;
					}else {
						msg.obj = -1;
					}
					if(!"".equals(lost) && Integer.valueOf(lost)>10){
						msg.obj = 2;
					}
					LogUtil2.debug("lost-->> "+lost);
				}

				msg.what = 2100;

				handler.sendMessage(msg);
			}else{
				LogUtil2.debug("errorThread-->>"+result.toString());
			}
		}
	}

}
