/*
 * Coordinates data entry for one insurance contract. It reads and writes the local contract,
 * applicant, insured and file-record tables through SQL strings and DAO objects, and it calls
 * server endpoints. Most server answers go back to a Handler as messages keyed by what codes; the
 * bank and manager lists go to the ImportCallback instead. Most methods share state through
 * AppState, chiefly contId, which keys the records, the VideoRecorder/<contId> folder and the
 * queries, along with scanType, appntNo, insuredNo and userCode. Photos, applicant rows and
 * insured rows attach to whatever AppState.contId holds at call time. rebindPolicyNo moves a
 * contract, its files and its records to a new contId, so callers that kept the old id must reread
 * AppState.contId afterwards.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.sylarix.cs.ui.main.RecogniseRecordeActivity;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 录单控制器
 */
public class PolicyPresenter{
    /**
     * Used as the log tag in saveRelation; the other log calls pass their own tag or none.
     */
    public static final String TAG = "aa";
    /**
     * Used for DAO construction in ensureContract, HTTP requests in fetchRiskType, bank and
     * manager requests, toasts and the FileProvider in captureImage. Methods that take their own
     * context parameter shadow this field inside them.
     */
    public Context context;
    /**
     * Receives only the results of loadBankList and loadManagerList; the Handler-based methods do
     * not use it.
     */
    public ImportCallback view;
    /**
     * Launches the camera in captureImage, so the result with request code 1400 comes back to this
     * fragment.
     */
    public HostFragment host;

    /**
     * The references are stored as given, without checks. A null host only fails once captureImage
     * runs, and a null view only fails when a bank or manager result arrives.
     */
    public PolicyPresenter(Context context, HostFragment host, ImportCallback importCallback){
        this.context = context;
        this.host = host;
        this.view = importCallback;
    }

    /**
     * Builds the SQL literals for the string-built queries below. String.valueOf turns a null
     * value into the text "null", so quote(null) yields the quoted literal 'null', not SQL NULL.
     */
    private static String quote(String value){
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * 上一次话术更新时间
     * @param result 获取到的
     */
    public static void persistUpdateTime(String result){
        // Delegates to saveUpdateTime, which writes to the contract of AppState.contId, not to the
        // contract number that fetchWordList received.
        saveUpdateTime(result);
    }


    /**
     * 获取当前视图
     * @param presenter 获取到的
     * @return ImportCallback
     */
    public static ImportCallback getView(PolicyPresenter presenter){
        // Static accessor used by the Rx callbacks in loadBankList and loadManagerList through
        // PolicyPresenter.this.
        return presenter.view;
    }

    /**
     * 删除被保人
     * @param busiNum 业务号
     */
    public static void deleteInsured(String busiNum){
        // Removes every insured row whose contno matches. The statement runs through queryValue
        // and its return value is discarded.
        SqlQueryHelper sqlQueryHelper = new SqlQueryHelper();
        String delSql = "delete from lsinsured where contno =" + quote(busiNum);
        sqlQueryHelper.queryValue(delSql);
    }

    /**
     * 获取话术列表
     * @param contNo 当前业务号
     * @param handler 获取的句柄
     * @throws JSONException 构造json数据可能出现的异常
     */
    public static void fetchWordList(final Handler handler, String contNo, final Context context) throws JSONException{
        // Filled inside onSuccess and handed to the handler as msg.obj. Each call creates its own
        // map, so two overlapping requests do not share one.
        final Map<String, String[]> insWordList = new HashMap<>();
        // Each path through this callback ends in one handler message: 1008 with the word map or
        // 1012 on success, 2000 when the server reports failure, 3000 when the body cannot be read
        // as expected, and 4000 on transport failure.
        ResponseCallback callback = new ResponseCallback(){
            @Override
            public void onSuccess(Object result){
                Message msg = new Message();
                try{
                    // Text that is not JSON, or that lacks the success key, throws JSONException
                    // and ends in the 3000 branch.
                    JSONObject json = new JSONObject(result.toString());
                    // Stored globally whenever it is present and non-empty, even when success is
                    // not "true".
                    if(json.has("vipContext") && json.getString("vipContext") != null && !json.getString("vipContext").equals("")){
                        AppState.vipContext = json.getString("vipContext");
                    }
                    if(json.getString("success").equals("true")){
                        //请求成功
                        String isFlag = "";
                        // A one-slot array, so the time fits the String[] map under runTime. The
                        // slot stays null when the response has no data object.
                        String[] runTime = new String[1];
                        if(json.has("data")){
                            JSONObject dataJson = json.getJSONObject("data");
                            // If data lacks isFlag or updateTime, the JSONException skips the
                            // persist below and sends 3000.
                            isFlag = dataJson.getString("isFlag");
                            runTime[0] = dataJson.getString("updateTime"); //上一次请求话术时间
                            persistUpdateTime(runTime[0]);
                        }else{
                            // Without data, the stored time is cleared to an empty string. isFlag
                            // keeps its initial "", so the list is still parsed below.
                            persistUpdateTime("");
                        }
                        // The list is parsed when isFlag is "L", "R" or empty. Any other value,
                        // for example "N", sends 1012 with no payload.
                        if(isFlag != null && isFlag.equals("L") || (isFlag != null && isFlag.equals("")) || (("R").equals(isFlag) && isFlag != null)){
                            // The five arrays share index i, so wordId[i], title[i], content[i],
                            // order[i] and isRead[i] all describe the same entry.
                            JSONArray resultArray = json.getJSONArray("result");
                            String[] wordId = new String[resultArray.length()];
                            String[] title = new String[resultArray.length()];
                            String[] content = new String[resultArray.length()];
                            String[] order = new String[resultArray.length()];
                            String[] isRead = new String[resultArray.length()];
                            //解析json数组
                            for(int i = 0; i < resultArray.length(); i++){
                                // An entry missing any of the five keys aborts the whole parse
                                // with 3000; no partial list is sent.
                                JSONObject data = resultArray.getJSONObject(i);
                                wordId[i] = data.getString("id");
                                title[i] = data.getString("step");
                                content[i] = data.getString("talkContent");
                                order[i] = data.getString("ordernum");
                                isRead[i] = data.getString("isRead");
                            }
                            insWordList.put("isRead", isRead);
                            insWordList.put("wordId", wordId);
                            insWordList.put("title", title);
                            insWordList.put("content", content);
                            insWordList.put("order", order);
                            insWordList.put("runTime", runTime);
                            msg.what = 1008;
                            msg.obj = insWordList;
                            handler.sendMessage(msg);
                        }else{
                            msg.what = 1012;
                            handler.sendMessage(msg);
                        }
                    }else{
                        // On a server-reported failure, the messages are joined into one string
                        // for the handler.
                        JSONArray messages = json.getJSONArray("messages");
                        StringBuffer errorBuffer = new StringBuffer();
                        // A lone entry whose text is "null" is replaced by a fixed server-error
                        // text. Otherwise the entries are concatenated and only the last one gets
                        // a newline, so ["a","b"] becomes "ab\n".
                        if(messages.length() == 1 && "null".equals(messages.get(0).toString())){
                            errorBuffer.append("服务器返回异常，请联系管理员");
                        }else{
                            for(int i = 0; i < messages.length(); i++){
                                if(i == messages.length() - 1){
                                    errorBuffer.append(messages.get(i) + "\n");
                                }else{
                                    errorBuffer.append(messages.get(i));
                                }
                            }
                        }
                        msg.what = 2000;
                        msg.obj = errorBuffer.toString();
                        handler.sendMessage(msg);
                    }
                }catch(JSONException e){
                    msg.what = 3000;
                    msg.obj = "服务器端返回错误。";
                    handler.sendMessage(msg);
                }
            }
            @Override
            public void onFailure(String errMsg){
                // errMsg is ignored here and a fixed network hint is sent instead.
                Message msg = new Message();
                msg.what = 4000;
                msg.obj = "请检查当前网络情况并重试";
                handler.sendMessage(msg);
            }
        };
        // The body is built synchronously from local tables before the request goes out; the
        // callback above runs later.
        JSONObject body = new JSONObject();
        ContractInfo contractInfo = new ContractInfo();
        contractInfo.setContId(contNo);
        // Contract fields are added only when a local contract row for contNo loads.
        if(contractInfo.load()){
            body.put("clientContNo", contractInfo.getContId());
            body.put("busiNum", contractInfo.getBusiNum());
            body.put("comCode", contractInfo.getComCode());
            body.put("riskType", contractInfo.getRiskType());
            body.put("scanDate", contractInfo.getScanDate());
            body.put("scanTime", contractInfo.getScanTime());
            body.put("policyLvCode", contractInfo.getPolicyLvCode());
        }
        ChannelInfo channelInfo = new ChannelInfo();
        channelInfo.setContId(contNo);
        // Without a channel row, channel and isSelf go out as empty strings and resource and
        // sendScene default to "0".
        boolean hasChannel = channelInfo.load();
        body.put("channel", hasChannel ? channelInfo.getChannel() : "");
        body.put("isSelf", hasChannel ? channelInfo.getIsSelf() : "");
        if(hasChannel){
            body.put("orgCode", channelInfo.getOrgCode());
        }else{
            // orgCode falls back to the logged-in user's organisation. If that row is also
            // missing, orgCode is left out of the body.
            UserInfo userInfo = new UserInfo();
            userInfo.setUserCode(AppState.userCode);
            if(userInfo.load()){
                body.put("orgCode", userInfo.getOrgCode());
            }
        }
        body.put("resource", hasChannel ? channelInfo.getResource() : "0");
        body.put("sendScene", hasChannel ? channelInfo.getSendScene() : "0");
        JSONObject appntJson;
        // The applicant and insured objects are nested only when their rows load; otherwise those
        // keys are absent rather than empty.
        AppntInfo appntInfo = new AppntInfo();
        appntInfo.setContNo(contNo);
        if(appntInfo.load()){ //如果查询到投保者数据库
            appntJson = new JSONObject();
            appntJson.put("appntNo", appntInfo.getAppntNo());
            appntJson.put("name", appntInfo.getName());
            appntJson.put("sex", appntInfo.getSex());
            appntJson.put("age", appntInfo.getAge());
            appntJson.put("birthday", appntInfo.getBirthday());
            appntJson.put("address", appntInfo.getAddress());
            appntJson.put("idType", appntInfo.getIdType());
            appntJson.put("idNo", appntInfo.getIdNo());
            appntJson.put("lvCode", appntInfo.getLvCode());
            body.put("appnt", appntJson);
        }
        JSONObject insuredJson;
        InsuredDao insuredInfo = new InsuredDao();
        insuredInfo.setContNo(contNo);
        if(insuredInfo.find()){ //获取被保人数据
            insuredJson = new JSONObject();
            insuredJson.put("insuredNo", insuredInfo.getInsuredNo());
            insuredJson.put("name", insuredInfo.getName());
            insuredJson.put("sex", insuredInfo.getSex());
            insuredJson.put("age", insuredInfo.getAge());
            insuredJson.put("birthday", insuredInfo.getBirthday());
            insuredJson.put("address", insuredInfo.getAddress());
            insuredJson.put("idType", insuredInfo.getIDType());
            insuredJson.put("idNo", insuredInfo.getIDNo());
            insuredJson.put("lvCode", insuredInfo.getLvCode());
            insuredJson.put("insuredRelationship", insuredInfo.getRelationToAppnt());
            body.put("insured", insuredJson);
        }
        // Fixed client version and platform markers are sent with every word-list request.
        body.put("versionNum", "3.1.4");
        body.put("eqInfor", "android");
        // These four fields are read from contractInfo even when load() found no row.
        body.put("properson", contractInfo.getProperson());
        body.put("bankCode", contractInfo.getBankCode());
        body.put("banknetWork", contractInfo.getBankNetwork().toUpperCase());
        body.put("operation", contractInfo.getOperation());
        // Callback, URL and params are set on the object from getInstance just before send, so
        // send has to come after all three setters.
        HttpRequest request = HttpRequest.getInstance(context);
        request.setCallback(callback);
        request.setUrl(ApiEndpoint.INTF_GETWORDLIST_GS.toString());
        request.setParams(body);
        request.send();
    }



    /**
     * 保存最新话术列表请求时间
     * @param result 时间戳
     */
    public static void saveUpdateTime(String result){
        // The contract is looked up by AppState.contId. When no row exists, the time is dropped
        // without any error.
        ContractInfo contractInfo = new ContractInfo();
        contractInfo.setContId(AppState.contId);
        if(contractInfo.load()){
            contractInfo.setUpdateTime(result);
            contractInfo.update();
        }
    }
    /**
     * 保存投保者/被保人信息
     * @param context 上下文
     * @param strName 姓名
     * @param strSex 性别
     * @param strDate 日期
     * @param strAddress 地址
     * @param strIdNo 证件号
     * @param strIdType 证件类型Code
     * @param contno 业务号
     * @param userRelation 关系
     */
    public static void saveRecord(Context context, String strName, String strSex, String strDate,
                                  String strAddress, String strIdNo, String strIdType, String contno, String userRelation){
        // dtBirth stays null when strDate cannot be parsed. Only the stack trace is printed, and
        // the null date is then passed to CommonUtil.getAge.
        Date dtBirth = null;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        SqlQueryHelper sqlQueryHelper = new SqlQueryHelper();
        try{
            dtBirth = simpleDateFormat.parse(strDate);
        }catch(ParseException e){
            e.printStackTrace();
        }
        // Holds the newly generated UUID in both insert branches; in the A branch it is used as
        // the applicant number.
        String insuredNo = "";
        /**
         * 通过A和I来判断当前是A端还是I端
         */
        if(AppState.scanType != null && !AppState.scanType.equals("") && AppState.scanType.equals("A")){
            // This existence check by contract number decides between updating the applicant row
            // and inserting a new one.
            String check = "select appntno from lsappnt where contno =" + quote(contno);
            String appntNo = sqlQueryHelper.queryValue(check);
            if(appntNo != null && !appntNo.equals("")){
                AppntInfo appntInfo = new AppntInfo(context);
                appntInfo.setAppntNo(appntNo);
                appntInfo.setContNo(contno);
                // The update happens only if load finds the row; otherwise the inputs are
                // discarded without error.
                if(appntInfo.load()){
                    appntInfo.setContNo(contno);
                    appntInfo.setAppntNo(appntNo);
                    appntInfo.setName(strName);
                    appntInfo.setIdNo(strIdNo);
                    appntInfo.setAge(CommonUtil.getAge(dtBirth));
                    appntInfo.setBirthday(strDate);
                    appntInfo.setAddress(strAddress);
                    appntInfo.setIdType(strIdType);
                    appntInfo.setSex(strSex);
                    appntInfo.update();
                }
            }else{
                //生成投保人编号 appntno
                insuredNo = UUID.randomUUID().toString();
                AppntInfo appntInfo = new AppntInfo(context);
                appntInfo.setContNo(contno);
                appntInfo.setAppntNo(insuredNo);
                appntInfo.setName(strName);
                appntInfo.setIdNo(strIdNo);
                appntInfo.setBirthday(strDate);
                appntInfo.setAge(CommonUtil.getAge(dtBirth));
                appntInfo.setAddress(strAddress);
                appntInfo.setSex(strSex);
                appntInfo.setIdType(strIdType);
                appntInfo.insert();
                // Kept globally so that insured rows written later can be linked to this applicant
                // through setAppntNo.
                AppState.appntNo = insuredNo;
            }
        }else{
            //查询是否当前业务号存在被保人信息
            String check = "select insuredno from lsinsured where contno =" + quote(contno);
            String existingInsuredNo = sqlQueryHelper.queryValue(check);
            //重置当前扫描状态 识别状态
            RecogniseRecordeActivity.isZXing = false;
            RecogniseRecordeActivity.isAudioOrNot = false;
            RecogniseRecordeActivity.isFinishOrNot = false;
            if(existingInsuredNo != null && !existingInsuredNo.equals("")){
                InsuredDao insuredDao = new InsuredDao(context);
                insuredDao.setAppntNo(existingInsuredNo);
                insuredDao.setContNo(contno);
                if(insuredDao.find()){
                    insuredDao.setContNo(contno);
                    insuredDao.setInsuredNo(existingInsuredNo);
                    // An applicant number is linked only when AppState currently holds a non-empty
                    // one.
                    if(AppState.appntNo != null && !AppState.appntNo.equals("")){
                        insuredDao.setAppntNo(AppState.appntNo);
                    }
                    insuredDao.setName(strName);
                    insuredDao.setIDNo(strIdNo);
                    insuredDao.setBirthday(strDate);
                    insuredDao.setAge(CommonUtil.getAge(dtBirth));
                    insuredDao.setAddress(strAddress);
                    insuredDao.setIDType(strIdType);
                    insuredDao.setSex(strSex);
                    insuredDao.setRelationToAppnt(userRelation);
                    insuredDao.update();
                }
            }else{
                //生成被保人编号 insuredno
                insuredNo = UUID.randomUUID().toString();
                InsuredDao insuredDao = new InsuredDao(context);
                insuredDao.setContNo(contno);
                insuredDao.setInsuredNo(insuredNo);
                if(AppState.appntNo != null && !AppState.appntNo.equals("")){
                    insuredDao.setAppntNo(AppState.appntNo);
                }
                insuredDao.setName(strName);
                insuredDao.setIDNo(strIdNo);
                insuredDao.setBirthday(strDate);
                insuredDao.setAge(CommonUtil.getAge(dtBirth));
                insuredDao.setAddress(strAddress);
                insuredDao.setIDType(strIdType);
                insuredDao.setSex(strSex);
                //设置被保人与投保人关系
                insuredDao.setRelationToAppnt(userRelation);
                insuredDao.insert();
                // Remembered globally as the current insured number.
                AppState.insuredNo = insuredNo;
            }
        }
    }

    /**
     * 保单号重绑
     * @param str 获取到的保单号
     * @param isPrepaid 预打单
     */
    public static void rebindPolicyNo(String str, Boolean isPrepaid){
        // The new number becomes the busiNum of the contract written in either branch below.
        AppState.policyNo = str;
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
        Date date = new Date();

        // Two outcomes. With a stored row for AppState.contId, the contract moves to a fresh UUID
        // together with its folder, files and records. Without one, a new contract is created
        // under a new UUID.
        ContractInfo oldContractInfo = new ContractInfo();
        oldContractInfo.setContId(AppState.contId);
        LogUtil2.info("重绑保单号，当前contid=== " + AppState.contId);
        if(oldContractInfo.load()){
            //获取新的业务号
            String newContId = UUID.randomUUID().toString();
            ContractInfo newContractInfo = new ContractInfo();
            newContractInfo.setContId(newContId);
            newContractInfo.setOperator(oldContractInfo.getOperator());
            // isPrepaid is unboxed, so it must not be null. "P" marks a prepaid contract and "0"
            // any other.
            newContractInfo.setPrepaidFlag((isPrepaid) ? "P" : "0");
            newContractInfo.setBusiNum(AppState.policyNo);
            // Scan date, scan time and make time are reset to now; the other fields are copied
            // from the old row.
            newContractInfo.setScanDate(simpleDateFormat.format(date));
            newContractInfo.setScanTime(timeFormat.format(date));
            newContractInfo.setMakeTime(DeviceInfo.getDate() + " " + DeviceInfo.getTime());
            newContractInfo.setComCode(oldContractInfo.getComCode());
            newContractInfo.setRiskType(oldContractInfo.getRiskType());
            newContractInfo.setStatus(oldContractInfo.getStatus());
            newContractInfo.setUpdateTime(oldContractInfo.getUpdateTime());
            newContractInfo.setRemark(oldContractInfo.getRemark());
            newContractInfo.setPolicyLvCode(oldContractInfo.getPolicyLvCode());
            newContractInfo.setProperson(oldContractInfo.getProperson());
            newContractInfo.setBankName(oldContractInfo.getBankName());
            newContractInfo.setBankCode(oldContractInfo.getBankCode());
            newContractInfo.setBankNetwork(oldContractInfo.getBankNetwork());
            newContractInfo.setOperation(oldContractInfo.getOperation());
            newContractInfo.setRiskTypeDesc(oldContractInfo.getRiskTypeDesc());
            newContractInfo.insert();
            oldContractInfo.delete();
            //修改视频文件夹名称
            String newPath = CommonUtil.getExternalStoragePath() + File.separator + "VideoRecorder" + File.separator + newContId;
            String oldPath = CommonUtil.getExternalStoragePath() + File.separator + "VideoRecorder" + File.separator + AppState.contId;
            File oldFile = new File(oldPath);
            File newFile = new File(newPath);
            if(!newFile.exists()){
                newFile.mkdir();
            }
            LogUtil2.info("文件夹更名结果：" + oldFile.renameTo(newFile) + "----原文件夹路径：" + oldPath);
            LogUtil2.info("新文件夹路径：" + newPath);
            //修改视频名称
            String folder = CommonUtil.getExternalStoragePath() + File.separator + "VideoRecorder" + File.separator + newContId
                    + File.separator;
            String oldVideoPath = folder + AppState.contId + ".mp4.d";
            String newVideoPath = folder + newContId + ".mp4.d";
            String videoRecordPath = folder + newContId + ".mp4";
            File originalFile = new File(oldVideoPath);
            // Falls back to the plain .mp4 file when no .mp4.d exists. Whichever one is found is
            // renamed to the new .mp4.d name.
            if(!originalFile.exists()){
                originalFile = new File(folder + AppState.contId + ".mp4");
            }
            File renameFile = new File(newVideoPath);
            LogUtil2.info("视频更名结果：" + originalFile.renameTo(renameFile) + "----原视频路径：" + originalFile);
            LogUtil2.info("新视频路径：" + renameFile);
            //修改文件名称
            String oldCPath = folder + AppState.contId + ".mp4.c";
            String newCPath = folder + newContId + ".mp4.c";
            String newMp4Path = folder + newContId + ".mp4";
            originalFile = new File(oldCPath);
            renameFile = new File(newCPath);
            originalFile.renameTo(renameFile);

            SqlQueryHelper sqlQueryHelper = new SqlQueryHelper();
            // The photo file names are read while the rows still carry the old contId, before the
            // updates below move them.
            String aidNameSql = "select filename from LSRecord  where ContId=" + quote(AppState.contId) + " and OperationType = 'AIDPic'";
            String aidFileName = sqlQueryHelper.queryValue(aidNameSql);
            String iidNameSql = "select filename from LSRecord  where ContId=" + quote(AppState.contId) + " and OperationType = 'IIDPic'";
            String iidFileName = sqlQueryHelper.queryValue(iidNameSql);
            String aidPath = folder + aidFileName + ".jpg";
            String iidPath = folder + iidFileName + ".jpg";
            // Photo rows keep their filename. contId changes, fileid is set to the filename, and
            // filepath is rebuilt in the new folder as filename plus .jpg.
            sqlQueryHelper.execute("update LSRecord set fileid=" + quote(aidFileName) + ", ContId=" + quote(newContId) + ",filepath = " +
                    quote(aidPath) + " where ContId=" + quote(AppState.contId) + " and OperationType = 'AIDPic'");
            sqlQueryHelper.execute("update LSRecord set fileid=" + quote(iidFileName) + ",ContId=" + quote(newContId) + ",filepath = " +
                    quote(iidPath) + " where ContId=" + quote(AppState.contId) + " and OperationType = 'IIDPic'");
            // The video row takes the new contId as its filename and points at the .mp4 path in
            // the new folder.
            sqlQueryHelper.execute("update LSRecord set ContId=" + quote(newContId) + ",filename=" + quote(newContId) + ",filepath = " +
                    quote(videoRecordPath) + " where ContId=" + quote(AppState.contId) + " and OperationType = 'video'");
            sqlQueryHelper.execute("update LSRecord set ContId=" + quote(newContId) + " where ContId=" + quote(AppState.contId) + " and OperationType = 'ScreenShoot'");
            // Applicant and insured rows move to the new contract number as well.
            sqlQueryHelper.execute("update LSAppnt set ContNo=" + quote(newContId) + " where ContNo=" + quote(AppState.contId));
            sqlQueryHelper.execute("update LSInsured set ContNo=" + quote(newContId) + " where ContNo=" + quote(AppState.contId));
            // AppState.contId switches last, because every query above still selects by the old
            // id.
            AppState.contId = newContId;
        }else{
            // No stored contract: a new row is created with a fresh id, the current user as
            // operator and status "0".
            UUID uuid = UUID.randomUUID();
            oldContractInfo.setContId(uuid.toString());
            AppState.contId = uuid.toString();
            oldContractInfo.setOperator(AppState.userCode);
            oldContractInfo.setPrepaidFlag((isPrepaid) ? "P" : "0");
            LogUtil2.info("saveBusinum:" + isPrepaid + "  " + oldContractInfo.getPrepaidFlag());
            oldContractInfo.setBusiNum(AppState.policyNo);
            oldContractInfo.setScanDate(simpleDateFormat.format(date));
            oldContractInfo.setScanTime(timeFormat.format(date));
            oldContractInfo.setMakeTime(DeviceInfo.getDate() + " " + DeviceInfo.getTime());
            oldContractInfo.setStatus("0");
            oldContractInfo.insert();
        }
    }

    /**
     * 根据关键字过滤相应结果集并返回
     * @param idTypes 被保人证件类型名称集
     * @param idValues 被保人证件类型值集
     * @param keyword 筛选关键字
     * @return 返回包含过滤后的结果集map集合
     */
    public HashMap<String, String[]> filterResults(String[] idTypes, String[] idValues, String keyword){
        // The map holds two parallel arrays under displayResult and valueResult.
        HashMap<String, String[]> filterResult = new HashMap<>();
        // An empty keyword returns the input arrays themselves, not copies. A null keyword throws
        // NullPointerException.
        if(keyword.equals("")){
            filterResult.put("displayResult", idTypes);
            filterResult.put("valueResult", idValues);
        }else{
            ArrayList<String> displayList = new ArrayList<>();//展示内容集合
            ArrayList<String> valueList = new ArrayList<>();//值内容集合
            //遍历筛选出符合关键字的值
            for(int i = 0; i < idTypes.length; i++){
                // Case-sensitive substring match on the display name; the value at the same index
                // moves with it, so idValues must be at least as long as idTypes. For example,
                // types ["ID card","Passport"] with keyword "Pass" give display ["Passport"] and
                // the second value.
                if(idTypes[i].contains(keyword)){
                    displayList.add(idTypes[i]);
                    valueList.add(idValues[i]);
                }
            }
            filterResult.put("displayResult", displayList.toArray(new String[0]));
            filterResult.put("valueResult", valueList.toArray(new String[0]));
        }
        return filterResult;
    }


    /**
     * 判断是否在本地有扫码件的方法
     * @param persontype 投保类型
     * @return 是否有
     */
    public Boolean hasScanFile(String persontype){
        // "A" checks the applicant photo record and "I" the insured one. Any other persontype,
        // including null, returns false.
        Boolean hasFile;
        SqlQueryHelper sqlQueryHelper = new SqlQueryHelper();
        if(persontype != null && persontype.equals("A")){
            String sql = "select fileid from lsrecord where contid =" + quote(AppState.contId) + " and operationtype = 'AIDPic'";
            String idNo = sqlQueryHelper.queryValue(sql);
            String pathSql = "select filepath from lsrecord where contid =" + quote(AppState.contId) + " and operationtype = 'AIDPic'";
            String filePath = sqlQueryHelper.queryValue(pathSql);
            // A record counts only when fileid and filepath are both non-empty and at least one of
            // the file, its .c or its .d variant exists on disk. For example, x.jpg missing but
            // x.jpg.d present gives true.
            if((idNo != null && !idNo.equals("")) && (filePath != null && !filePath.equals(""))){
                File imgFile = new File(filePath);
                File imgFile_c = new File(filePath + ".c");
                File imgFile_d = new File(filePath + ".d");
                if(!imgFile.exists() && !imgFile_c.exists() && !imgFile_d.exists()){
                    hasFile = false;
                }else{
                    hasFile = true;
                }
            }else{
                hasFile = false;
            }
        }else if(persontype != null && persontype.equals("I")){
            String sql = "select fileid from lsrecord where contid =" + quote(AppState.contId) + " and operationtype = 'IIDPic'";
            String idNo = sqlQueryHelper.queryValue(sql);
            String pathSql = "select filepath from lsrecord where contid =" + quote(AppState.contId) + " and operationtype = 'IIDPic'";
            String filePath = sqlQueryHelper.queryValue(pathSql);
            if((idNo != null && !idNo.equals("")) && (filePath != null && !filePath.equals(""))){
                File imgFile = new File(filePath);
                File imgFile_d = new File(filePath + ".d");
                File imgFile_c = new File(filePath + ".c");
                if(!imgFile.exists() && !imgFile_c.exists() && !imgFile_d.exists()){
                    hasFile = false;
                }else{
                    hasFile = true;
                }
            }else{
                hasFile = false;
            }
        }else{
            hasFile = false;
        }
        return hasFile;
    }

    /**
     * 获取投保人信息并存入String数组中的方法
     * @param contNo 保单id
     * @return 存储信息的字符串数组
     */
    public String[] getAppntInfo(String contNo){
        String strName = "";         //新录入 姓名
        String strSex = "";          //新录入 性别
        String strBirth = "";        //新录入 出生日期
        String strAddress = "";      //新录入 地址
        String strIdType = "";       //新录入 证件类型
        String strIdNumber = "";     //新录入 证件号
        // Slots: 0 name, 1 sex, 2 birthday, 3 address, 4 id number, 5 id type. A slot stays null
        // when there is no applicant or the stored value is empty.
        String[] appntStrArray = new String[6];

        SqlQueryHelper sqlQueryHelper = new SqlQueryHelper();
        // Two lookups: the applicant number by contract number, then the full row by that
        // applicant number.
        String check = "select appntno from lsappnt where contno =" + quote(contNo);
        String appntNo = sqlQueryHelper.queryValue(check);
        if(appntNo != null && !appntNo.equals("")){
            AppntInfo appntInfo = new AppntInfo();
            String queryAppntSql = "select * from lsappnt where appntno = " + quote(appntNo) + ";";
            AppntSet appntSet = appntInfo.query(queryAppntSql);
            if(appntSet.size() > 0){
                // Reads the entry at index 1, the same index base that replaceScanFile iterates
                // from.
                AppntInfo appntRow = appntSet.get(1);
                strName = appntRow.getName();
                strSex = appntRow.getSex();
                strBirth = appntRow.getBirthday();
                strAddress = appntRow.getAddress();
                strIdNumber = appntRow.getIdNo();
                strIdType = appntRow.getIdType();
                if(strName != null && !strName.equals("")){
                    appntStrArray[0] = strName;
                }
                if(strSex != null && !strSex.equals("")){
                    appntStrArray[1] = strSex;
                }
                if(strBirth != null && !strBirth.equals("")){
                    appntStrArray[2] = strBirth;
                }
                if(strAddress != null && !strAddress.equals("")){
                    appntStrArray[3] = strAddress;
                }

                if(strIdNumber != null && !strIdNumber.equals("")){
                    appntStrArray[4] = strIdNumber;
                }
                if(strIdType != null && !strIdType.equals("")){
                    appntStrArray[5] = strIdType;
                }
            }
        }
        return appntStrArray;
    }

    /**
     * 判断当前是否有保单的方法 没有则创建
     * @param prepaid 保存预打单
     */
    public void ensureContract(Boolean prepaid, String operType){
        //不存在当前投保单信息，生成新contid
        if(AppState.contId == null || AppState.contId.equals("")){
            // A contract row is created only when no contId is held. An existing contId is left
            // untouched, and operType is then ignored.
            String contId = UUID.randomUUID().toString();
            AppState.contId = contId;
            ContractInfo contractInfo = new ContractInfo(context);
            contractInfo.setContId(contId);
            contractInfo.setOperator(AppState.userCode);
            // prepaid is unboxed on this path, so it must not be null.
            contractInfo.setPrepaidFlag((prepaid) ? "P" : "0");
            LogUtil2.info("saveContData:" + prepaid + "  " + contractInfo.getPrepaidFlag());
            contractInfo.setStatus("0");
            contractInfo.setOperation(operType);
            contractInfo.setMakeTime(DeviceInfo.getDate() + " " + DeviceInfo.getTime());
            contractInfo.insert();
        }
    }

    /**
     * 获取被保人信息并存入String数组中的方法
     * @param contNo 保单id
     * @return 存储信息的字符串数组
     */
    public String[] getInsuredInfo(String contNo){
        String strName = "";         //新录入 姓名
        String strSex = "";          //新录入 性别
        String strBirth = "";        //新录入 出生日期
        String strAddress = "";      //新录入 地址
        String strIdType = "";       //新录入 证件类型
        String strIdNumber = "";     //新录入 证件号
        String strRelaAppnt = "";    //被保人与投保人关系
        // Same layout as getAppntInfo, with slot 6 added for the relation to the applicant. Slot 4
        // is the id number and slot 5 the id type.
        String[] insuredStrArray = new String[7];

        SqlQueryHelper sqlQueryHelper = new SqlQueryHelper();
        String check = "select insuredno from lsinsured where contno =" + quote(contNo);
        String insuredNo = sqlQueryHelper.queryValue(check);
        if(insuredNo != null && !insuredNo.equals("")){
            InsuredDao insuredInfo = new InsuredDao();
            String queryInsuredSql = "select * from lsinsured where insuredno = " + quote(insuredNo) + ";";
            InsuredResultSet insuredSet = insuredInfo.queryInsuredList(queryInsuredSql);
            if(insuredSet.size() > 0){
                // Index 1 again, as in getAppntInfo.
                InsuredRow insuredRow = insuredSet.get(1);
                strName = insuredRow.getName();
                strSex = insuredRow.getSex();
                strBirth = insuredRow.getBirthday();
                strAddress = insuredRow.getAddress();
                strIdNumber = insuredRow.getIDNo();
                strRelaAppnt = insuredRow.getRelationToAppnt();
                strIdType = insuredRow.getIDType();

                if(strName != null && !strName.equals("")){
                    insuredStrArray[0] = strName;//name
                }
                if(strSex != null && !strSex.equals("")){
                    insuredStrArray[1] = strSex;//sex
                }
                if(strBirth != null && !strBirth.equals("")){
                    insuredStrArray[2] = strBirth;//birth
                }
                if(strAddress != null && !strAddress.equals("")){
                    insuredStrArray[3] = strAddress;//address
                }
                if(strIdNumber != null && !strIdNumber.equals("")){
                    insuredStrArray[4] = strIdNumber;//id
                }
                if(strIdType != null && !strIdType.equals("")){
                    insuredStrArray[5] = strIdType;//idtype
                }
                if(strRelaAppnt != null && !strRelaAppnt.equals("")){
                    insuredStrArray[6] = strRelaAppnt;//relaappnt
                }
            }
        }
        return insuredStrArray;
    }


    /**
     * 获取单证列表
     * @param products 关联产品
     * @param handler 句柄
     * @throws JSONException 异常
     */
    public void fetchPapers(final Handler handler, Context context, String products, boolean flag) throws JSONException{
        // Success sends 2600 with the hintInfo array. Other outcomes use the same 2000, 3000 and
        // 4000 scheme as fetchWordList.
        ResponseCallback callback = new ResponseCallback(){

            @Override
            public void onFailure(String errMsg){
                Message msg = new Message();
                msg.what = 4000;
                msg.obj = "请检查当前网络情况并重试";
                handler.sendMessage(msg);
            }

            @Override
            public void onSuccess(Object result){
                Message msg = new Message();
                try{
                    JSONObject json = new JSONObject(result.toString());
                    if(json.getString("success").equals("true")){
                        msg.what = 2600;
                        msg.obj = json.getJSONArray("hintInfo");
                        handler.sendMessage(msg);
                    }else{
                        JSONArray messages = json.getJSONArray("messages");
                        StringBuffer errorBuffer = new StringBuffer();
                        if(messages.length() == 1 && "null".equals(messages.get(0).toString())){
                            errorBuffer.append("服务器返回异常，请联系管理员");
                        }else{
                            for(int i = 0; i < messages.length(); i++){
                                if(i == messages.length() - 1){
                                    errorBuffer.append(messages.get(i) + "\n");
                                }else{
                                    errorBuffer.append(messages.get(i));
                                }
                            }
                        }
                        msg.what = 2000;
                        msg.obj = errorBuffer.toString();
                        handler.sendMessage(msg);
                    }
                }catch(JSONException e){
                    msg.what = 3000;
                    msg.obj = "服务器端返回错误。";
                    handler.sendMessage(msg);
                }
            }
        };
        JSONObject body = new JSONObject();
        body.put("products", products);
        // flag picks the source: the current contract's channel row when true, the logged-in
        // user's row when false. A missing row sends both keys as empty strings, with no fallback
        // to the other source.
        if(flag){

            ChannelInfo channelInfo = new ChannelInfo();
            channelInfo.setContId(AppState.contId);
            boolean hasChannel = channelInfo.load();
            body.put("channel", hasChannel ? channelInfo.getChannel() : "");
            body.put("orgCode", hasChannel ? channelInfo.getOrgCode() : "");
        }else{
            UserInfo userInfo = new UserInfo();
            userInfo.setUserCode(AppState.userCode);
            boolean hasOrg = userInfo.load();
            body.put("channel", hasOrg ? userInfo.getChannel() : "");
            body.put("orgCode", hasOrg ? userInfo.getOrgCode() : "");
        }
        // Built from the context parameter, not the field.
        HttpRequest request = HttpRequest.getInstance(context);
        request.setCallback(callback);
        request.setUrl(ApiEndpoint.INTF_GETPAPERSLIST.toString());
        request.setParams(body);
        request.send();
    }

    /**
     * 获取险种列表
     * @param busiNum 业务号
     * @throws JSONException JSON异常
     */
    public void fetchRiskType(final Handler handler, String busiNum, String products) throws JSONException{
        final Map<String, String[]> insWordList = new HashMap<>();
        ResponseCallback callback = new ResponseCallback(){
            @Override
            public void onFailure(String errMsg){
                Message msg = new Message();
                msg.what = 4000;
                msg.obj = "请检查当前网络情况并重试";
                handler.sendMessage(msg);
            }

            @Override
            public void onSuccess(Object result){
                Message msg = new Message();
                try{
                    JSONObject json = new JSONObject(result.toString());
                    if(json.getString("success").equals("true")){
                        // On success the raw response text is passed on, not the parsed JSON, so
                        // the receiver has to parse it again.
                        msg.what = 1007;
                        msg.obj = result.toString();
                        handler.sendMessage(msg);
                    }else{
                        JSONArray messages = json.getJSONArray("messages");
                        StringBuffer errorBuffer = new StringBuffer();
                        if(messages.length() == 1 && "null".equals(messages.get(0).toString())){
                            errorBuffer.append("服务器返回异常，请联系管理员");
                        }else{
                            for(int i = 0; i < messages.length(); i++){
                                if(i == messages.length() - 1){
                                    errorBuffer.append(messages.get(i) + "\n");
                                }else{
                                    errorBuffer.append(messages.get(i));
                                }
                            }
                        }
                        msg.what = 2000;
                        msg.obj = errorBuffer.toString();
                        handler.sendMessage(msg);
                    }
                }catch(JSONException e){
                    msg.what = 3000;
                    msg.obj = "服务器端返回错误。";
                    handler.sendMessage(msg);
                }
            }
        };
        JSONObject body = new JSONObject();
        // Without a current contract, orgCode and channel come from the user. With one, the
        // contract's channel row is preferred and the user row is the fallback. If neither loads,
        // both keys are left out.
        if(AppState.contId == null || AppState.contId.equals("")){
            UserInfo userInfo = new UserInfo();
            userInfo.setUserCode(AppState.userCode);
            if(userInfo.load()){
                body.put("orgCode", userInfo.getOrgCode());
                body.put("channel", userInfo.getChannel());
            }
        }else{
            ChannelInfo channelInfo = new ChannelInfo();
            channelInfo.setContId(AppState.contId);
            if(channelInfo.load()){
                body.put("orgCode", channelInfo.getOrgCode());
                body.put("channel", channelInfo.getChannel());
            }else{
                UserInfo userInfo = new UserInfo();
                userInfo.setUserCode(AppState.userCode);
                if(userInfo.load()){
                    body.put("orgCode", userInfo.getOrgCode());
                    body.put("channel", userInfo.getChannel());
                }
            }
        }
        // The same busiNum value fills both comCode and insurComCode.
        body.put("comCode", busiNum);
        body.put("insurComCode", busiNum);
        body.put("findMessage", products);
        HttpRequest request = HttpRequest.getInstance(context);
        request.setCallback(callback);
        request.setUrl(ApiEndpoint.INTF_GETRISKTYPE.toString());
        request.setParams(body);
        request.send();
    }

    /**
     * 集合转成,分隔字符串
     * @param params 参数集
     * @return 字符串
     */
    public String joinList(List<String> params){
        // For example, ["a","b","c"] gives "a,b,c", a single item comes back unchanged, and an
        // empty list gives "". Items containing commas are not escaped, so splitList cannot
        // restore them.
        if(params.size() == 0){
            return "";
        }
        String dataStr = "";
        for(int i = 0; i < params.size(); i++){
            if(i != params.size() - 1){
                dataStr += params.get(i) + ",";
            }else{
                dataStr += params.get(i);
            }
        }
        return dataStr;
    }

    /**
     * 将逗号分隔字符串分离成集合
     * @param params 字符串集合
     * @return 返回list
     */
    public List<String> splitList(String params){
        // Reverses joinList for items without commas. "" yields an empty list. String.split drops
        // trailing empty pieces, so "a,b," gives [a, b] while "a,,b" keeps the empty middle item.
        // A null params throws.
        List<String> code = new ArrayList<>();
        if(!params.equals("")){
            String[] parts = params.split(",");
            for(String c : parts){
                code.add(c);
            }
        }
        return code;
    }


    /**
     * 不重复添加，添加到列表末尾
     * @param list 传入的集合
     * @param value 传入的参数
     */
    public boolean addUnique(List<String> list, String value){
        // Returns true only when the value was appended. The check is a linear scan, and value
        // must be non-null once the list has entries, since value.equals is called.
        if(list.size() == 0){
            list.add(value);
            return true;
        }else{//检查该参数是否在集合中存在
            for(String p : list){
                if(value.equals(p)){
                    return false;
                }
            }
            list.add(value);
            return true;
        }
    }


    /**
     * 获取银行列表
     */
    public void loadBankList(){
        RequestBuilder builder = new RequestBuilder();
        // The bank list is requested with an empty JSON body.
        builder.setParams(new JSONObject());
        builder.setUrl(ApiEndpoint.INTF_GETBANKLIST.toString());
        builder.setMethod("POST");
        builder.setContext(context);
        // The request runs on the IO scheduler and results are delivered on the main thread, so
        // the view callbacks can update the UI.
        new JsonResponseLoader().fetchResult(builder).subscribeOn(IoScheduler.io()).observeOn(MainScheduler.mainThread())
                .subscribe(new ConsumerCallback<ApiResult>(){
                    @Override
                    public void accept(ApiResult result)throws Exception{
                        if(result.isSuccess()){
                            // The three lists are filled in lockstep, so index i in each refers to
                            // the same bank. A missing key throws out of accept.
                            ArrayList<String> bankName = new ArrayList<>();
                            ArrayList<String> bankCode = new ArrayList<>();
                            ArrayList<String> bankInitials = new ArrayList<>();
                            JSONArray fileData = result.getData();
                            for(int i = 0; i < fileData.length(); i++){
                                JSONObject data = fileData.getJSONObject(i);
                                bankName.add(data.getString("bankName")); //取出银行名称
                                bankCode.add(data.getString("bankCode")); //取出银行编码
                                bankInitials.add(data.getString("bankInitials")); //取出银行首字母
                            }
                            getView(PolicyPresenter.this).showFiles(bankName, bankCode, bankInitials);
                        }else{
                            getView(PolicyPresenter.this).showError(result.getMessage());
                        }
                    }
                }, new ConsumerCallback<Throwable>(){
                    @Override
                    public void accept(Throwable result)throws Exception{
                        getView(PolicyPresenter.this).onError(result);
                    }
                });
    }

    /**
     * 获取客户经理列表
     * @param key 银行网点编号
     */
    public void loadManagerList(String key){
        RequestBuilder builder = new RequestBuilder();
        JSONObject params = new JSONObject();
        // A JSONException only prints its trace, and the request then goes out with an empty body.
        try{
            params.put("bankNetWorkCode", key);
        }catch(JSONException e){
            e.printStackTrace();
        }
        builder.setParams(params);
        builder.setUrl(ApiEndpoint.INTF_GETMANAGERLIST.toString());
        builder.setMethod("POST");
        builder.setContext(context);
        new JsonResponseLoader().fetchResult(builder).subscribeOn(IoScheduler.io()).observeOn(MainScheduler.mainThread())
                .subscribe(new ConsumerCallback<ApiResult>(){
                    @Override
                    public void accept(ApiResult result)throws Exception{
                        if(result.isSuccess()){
                            // Parallel name and code lists, one index per manager.
                            ArrayList<String> proName = new ArrayList<>();
                            ArrayList<String> proCode = new ArrayList<>();
                            JSONArray fileData = result.getData();
                            for(int i = 0; i < fileData.length(); i++){
                                JSONObject data = fileData.getJSONObject(i);
                                proName.add(data.getString("propersonName")); //取出人员名字
                                proCode.add(data.getString("propersonCode")); //取出人员编码
                            }
                            getView(PolicyPresenter.this).showFolders(proName, proCode);
                        }else{
                            getView(PolicyPresenter.this).showError(result.getMessage());
                        }
                    }
                }, new ConsumerCallback<Throwable>(){
                    @Override
                    public void accept(Throwable result)throws Exception{
                        getView(PolicyPresenter.this).onError(result);
                    }
                });
    }

    /**
     * 保存保单信息
     * @param strBusinum 业务号
     * @param strRiskType 险种代码
     * @param prepaid 预打单
     * @param strProperson 客户经理
     * @param strBankName 银行名称
     * @param strBankCode 银行编码
     * @param strBankNetwork 银行网点
     * @param strOperation 操作类型
     * @param riskTypeDesc 险种描述
     */
    public void saveContract(String strBusinum, String strRiskType, Boolean prepaid, String strProperson,
                             String strBankName, String strBankCode, String strBankNetwork, String strOperation, String riskTypeDesc){
        ContractInfo contractInfo = new ContractInfo();
        LogUtil2.debug("risktype---" + strRiskType + "\n--" + riskTypeDesc);
        // AppState.contId must not be null, since equals is called on it directly. An empty id
        // creates a new contract under a fresh UUID and makes it current. Otherwise the stored row
        // is loaded and its risk, bank, manager and operation fields are overwritten.
        if(AppState.contId.equals("")){//判断是否存在该保单id
            UUID uuid = UUID.randomUUID();
            contractInfo.setContId(uuid.toString());
            AppState.contId = contractInfo.getContId();
            contractInfo.setOperator(AppState.userCode);
            // prepaid matters only when creating, and it must be non-null here.
            contractInfo.setPrepaidFlag((prepaid) ? "P" : "0");
            LogUtil2.info("saveContData:" + prepaid + "  " + contractInfo.getPrepaidFlag());
            contractInfo.setMakeTime(DeviceInfo.getDate() + " " + DeviceInfo.getTime());
            contractInfo.setComCode(strBusinum);
            contractInfo.setRiskType(strRiskType);
            contractInfo.setProperson(strProperson);
            contractInfo.setBankName(strBankName);
            contractInfo.setBankCode(strBankCode);
            contractInfo.setBankNetwork(strBankNetwork);
            contractInfo.setOperation(strOperation);
            contractInfo.setRiskTypeDesc(riskTypeDesc);
            contractInfo.insert();
        }else{
            contractInfo.setContId(AppState.contId);
            // The load result is not checked; update runs either way.
            contractInfo.load();
            contractInfo.setComCode(strBusinum);
            contractInfo.setRiskType(strRiskType);
            contractInfo.setProperson(strProperson);
            contractInfo.setBankName(strBankName);
            contractInfo.setBankCode(strBankCode);
            contractInfo.setBankNetwork(strBankNetwork);
            contractInfo.setOperation(strOperation);
            contractInfo.setRiskTypeDesc(riskTypeDesc);
            contractInfo.update();
        }
    }

    /**
     * 保存被保人身份证照
     * @param fileId 身份证照文件id
     */
    public void saveIdPhoto(String fileId){
        // sysfile removes the contract's previous insured photo record; idPhoto reads the source
        // record for fileId.
        DbHelper idPhoto = new DbHelper();
        DbHelper sysfile = new DbHelper();
        //查找调用实例有文件存在，则删除
        SqlQueryHelper sqlQueryHelper = new SqlQueryHelper();
        // Finds the current insured photo record of this contract. That record is deleted by
        // fileId; the file on disk is not touched here.
        String oldFileId = sqlQueryHelper.queryValue("select fileID from LSRecord  where ContId=" + quote(AppState.contId) + " and OperationType = 'IIDPic'");
        sysfile.setFileId(oldFileId);
        if(sysfile.hasRecord()){
            sysfile.deleteByFileId();
        }
        DbHelper dbHelper = new DbHelper();
        idPhoto.setFileId(fileId);
        // Only when fileId has a record is its file copied into this contract's folder under a
        // fresh UUID name and recorded as the new insured photo. Otherwise the old record is still
        // gone.
        if(idPhoto.hasRecord()){
            UUID newId = UUID.randomUUID();
            //拷贝文件
            String filePath = CommonUtil.getExternalStoragePath() + File.separator + "VideoRecorder" + File.separator + AppState.contId + File.separator + newId.toString() + ".jpg";
            File file = new File(idPhoto.getFilePath());
            File newFile = new File(filePath);
            try{
                // A failed copy only prints its trace, and the record below is inserted anyway.
                CommonUtil.copyFile(file, newFile);
            }catch(Exception e){
                e.printStackTrace();
            }
            dbHelper.setFileId(newId.toString());
            // contId is copied from the source record, while the file path is built from
            // AppState.contId.
            dbHelper.setContId(idPhoto.getContId());
            dbHelper.setFileName(newId.toString());
            dbHelper.setFilePath(filePath);
            dbHelper.setFileType(idPhoto.getFileType());
            dbHelper.setOperationType("IIDPic");
            dbHelper.insertRecord();
        }
    }

    /**
     * 保存扫描件文件
     * @param fileId
     * @param path
     */
    public void replaceScanFile(String fileId, String path){
        DbHelper sysfile = new DbHelper();
        // AppState.scanType must not be null, since equals is called on it here and below.
        LogUtil2.info("A_OR_I:    " + AppState.scanType + "   " + AppState.scanType.equals("A"));
        // "A" replaces the applicant scan and any other value the insured scan. The branches
        // differ only in the operation type and the flag reset.
        if(AppState.scanType.equals("A")){
            //查找调用实例有文件存在，则删除
            String sql = "select * from lsrecord where contid=" + quote(AppState.contId) + " and operationtype = 'AIDPic'";
            QueryResult csSet = sysfile.queryRecords(sql);
            LogUtil2.info("log", "  csSet.size():" + csSet.size());
            if(csSet != null && csSet.size() > 0){
                // Iterates indices 1 through size. For each row, the image and its .c and .d
                // variants are deleted from disk, then the row itself by fileId.
                for(int i = 1; i <= csSet.size(); i++){
                    LogUtil2.info("lsrecord.getFilePath", "" + csSet.size());
                    if(csSet.get(i).getFilePath() != null && !"".equals(csSet.get(i).getFilePath())){
                        LogUtil2.info("lsrecord.getFilePath", csSet.get(i).getFilePath());
                        File imageFile = new File(csSet.get(i).getFilePath());
                        if(imageFile.exists()){
                            imageFile.delete();
                        }
                        File cFile = new File(csSet.get(i).getFilePath() + ".c");
                        if(cFile.exists()){
                            cFile.delete();
                        }
                        File dFile = new File(csSet.get(i).getFilePath() + ".d");
                        if(dFile.exists()){
                            dFile.delete();
                        }
                    }
                    sysfile.setFileId(csSet.get(i).getFileId());
                    sysfile.deleteByFileId();
                }
            }
        }else{
            //重置当前扫描状态 识别状态
            RecogniseRecordeActivity.isZXing = false;
            RecogniseRecordeActivity.isAudioOrNot = false;
            RecogniseRecordeActivity.isFinishOrNot = false;
            //查找调用实例有文件存在，则删除
            String sql = "select * from lsrecord where contid=" + quote(AppState.contId) + " and operationtype = 'IIDPic'";
            QueryResult csSet = sysfile.queryRecords(sql);
            if(csSet != null && csSet.size() > 0){
                for(int i = 1; i <= csSet.size(); i++){
                    LogUtil2.info("lsrecord.getFilePath", "" + csSet.size());
                    if(csSet.get(i).getFilePath() != null && !"".equals(csSet.get(i).getFilePath())){
                        LogUtil2.info("lsrecord.getFilePath", csSet.get(i).getFilePath());
                        File imageFile = new File(csSet.get(i).getFilePath());
                        if(imageFile.exists()){
                            imageFile.delete();
                        }
                        File cFile = new File(csSet.get(i).getFilePath() + ".c");
                        if(cFile.exists()){
                            cFile.delete();
                        }
                        File dFile = new File(csSet.get(i).getFilePath() + ".d");
                        if(dFile.exists()){
                            dFile.delete();
                        }
                    }
                    sysfile.setFileId(csSet.get(i).getFileId());
                    sysfile.deleteByFileId();
                }
            }
        }
        // The same DbHelper that ran the deletions is reused. Its fileId, contId, path, type,
        // operation type and name are set anew before the insert.
        sysfile.setFileId(fileId);
        sysfile.setContId(AppState.contId);
        sysfile.setFilePath(path);
        sysfile.setFileType("jpg");
        // scanType "A" stores a holder scan, and anything else stores an insured scan.
        if(AppState.scanType.equals("A")){
            sysfile.setOperationType("AIDPic");
        }else{
            sysfile.setOperationType("IIDPic");
        }
        sysfile.setFileName(fileId);
        sysfile.insertRecord();
    }

    /**
     * 与投保人关系
     * @param rela 关系
     */
    public void saveRelation(String rela){
        SqlQueryHelper sqlQueryHelper = new SqlQueryHelper();
        // The insured number is fetched first so that only that insured row of the current
        // contract is updated. If none exists, insuredNo is null and quote turns it into the
        // literal 'null'.
        String insuredNoSql = "select insuredno from lsinsured where contno =" + quote(AppState.contId);
        String insuredNo = sqlQueryHelper.queryValue(insuredNoSql);
        // The boolean result of execute is only logged.
        boolean updated = sqlQueryHelper.execute("update LSInsured set relationtoappnt=" + quote(rela) + " where ContNo=" + quote(AppState.contId) + " and insuredno= " + quote(insuredNo));
        LogUtil2.debug(TAG, "saveRelation: ---" + rela + "---" + updated);
    }

    /**
     * 调取拍照的方法
     * @return 返回照片id和路径
     */
    public String[] captureImage(){
        // Camera intent that writes the photo to a file chosen here; the photo lands at the
        // returned path once the camera activity finishes.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        String folder = CommonUtil.getExternalStoragePath() + File.separator + "VideoRecorder" + File.separator + AppState.contId;
        UUID uuid = UUID.randomUUID();
        String name = uuid + ".jpg";
        File dir = new File(folder);
        if(!dir.exists()){
            // mkdirs also creates the VideoRecorder parent when it is missing.
            dir.mkdirs();
        }
        File file = new File(folder, name);
        Uri uri;

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            // authorities与清单文件中配置的一致
            uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        }else{
            uri = Uri.fromFile(file);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.putExtra("return-data", true);
        // The result arrives in the host fragment's onActivityResult with request code 1400; this
        // method returns before the photo exists.
        host.startActivityForResult(intent, 1400);
        // Element 0 is the UUID used as the file id, element 1 the absolute path of the jpg.
        return new String[]{uuid.toString(), folder + File.separator + name};
    }

    /**
     * 更新业务号的方法
     * @param oldBusiNum 原始业务号
     * @param newBusiNum 更新的业务号
     * @param riskType 险种代码
     * @param context context
     * @param handler 句柄
     */
    public void updateBusiNum(String oldBusiNum, String newBusiNum, String riskType, Context context, final Handler handler){
        ResponseCallback callback = new ResponseCallback(){
            @Override
            public void onFailure(String errMsg){
                Message msg = new Message();
                msg.what = 4000;
                msg.obj = "请检查当前网络情况并重试";
                handler.sendMessage(msg);
            }
            @Override
            public void onSuccess(Object result){
                Message msg = new Message();
                try{
                    JSONObject json = new JSONObject(result.toString());
                    if(json.getString("success").equals("true")){
                        // Success sends 1000 with no payload.
                        msg.what = 1000;
                        handler.sendMessage(msg);
                    }else{
                        JSONArray messages = json.getJSONArray("messages");
                        StringBuffer errorBuffer = new StringBuffer();
                        if(messages.length() == 1 && "null".equals(messages.get(0).toString())){
                            errorBuffer.append("服务器返回异常，请联系管理员");
                        }else{
                            // Unlike the other callbacks, no newline is added after the last
                            // message, so ["a","b"] gives "ab".
                            for(int i = 0; i < messages.length(); i++){
                                if(i == messages.length() - 1){
                                    errorBuffer.append(messages.get(i));
                                }else{
                                    errorBuffer.append(messages.get(i));
                                }
                            }
                        }
                        msg.what = 2000;
                        msg.obj = errorBuffer.toString();
                        handler.sendMessage(msg);
                    }
                }catch(JSONException e){
                    msg.what = 3000;
                    msg.obj = "服务器端返回错误。";
                    handler.sendMessage(msg);
                }
            }
        };
        JSONObject updateInfo = new JSONObject();
        // A JSON error here only prints a trace.
        try{
            updateInfo.put("newBusi", newBusiNum);
            updateInfo.put("oldBusi", oldBusiNum);
            updateInfo.put("riskType", riskType);
        }catch(JSONException e){
            e.printStackTrace();
        }
        // When either number is the empty string, no request is sent and the handler receives
        // nothing. Null values pass this check.
        if(!"".equals(newBusiNum) && !"".equals(oldBusiNum)){
            HttpRequest request = HttpRequest.getInstance(context);
            request.setCallback(callback);
            request.setUrl(ApiEndpoint.INTF_UPDATE_BUSINUM.toString());
            request.setParams(updateInfo);
            request.send();
        }
    }

    /**
     * 提交扫码结果的方法
     * @param scanResult 扫描返回数据
     * @param handler 句柄
     * @throws JSONException json异常
     */
    public void submitScanResult(String scanResult, final Handler handler, final Activity activity) throws JSONException{
        // A null scan ends with a toast only; the handler gets no message in this case.
        if(scanResult == null){
            ToastUtil.show(context, "扫描数据为空，请检查重试");
            return;
        }
        LogUtil2.debug("=====二维码扫描返回数据", scanResult);
        ResponseCallback callback = new ResponseCallback(){
            @Override
            public void onFailure(String errMsg){
                Message msg = new Message();
                msg.what = 4000;
                // Unlike the other callbacks, the transport error text itself is forwarded.
                msg.obj = errMsg;
                handler.sendMessage(msg);
            }
            @Override
            public void onSuccess(Object result){
                Message msg = new Message();
                try{
                    JSONObject json = new JSONObject(result.toString());
                    LogUtil2.debug("=====obj.toString()", result.toString());
                    if(json.getString("success").equals("true")){
                        // On success no message is sent from here. The parsed response and an
                        // empty token go to AccountApi.fetchAllUserInfo together with the handler
                        // and activity.
                        String token = "";
                        AccountApi.fetchAllUserInfo(handler, activity, token, json);
                    }else{
                        JSONArray messages = json.getJSONArray("messages");
                        StringBuffer errorBuffer = new StringBuffer();
                        if(messages.length() == 1 && "null".equals(messages.get(0).toString())){
                            errorBuffer.append("服务器返回异常，请联系管理员");
                        }else{
                            for(int i = 0; i < messages.length(); i++){
                                if(i == messages.length() - 1){
                                    errorBuffer.append(messages.get(i) + "\n");
                                }else{
                                    errorBuffer.append(messages.get(i));
                                }
                            }
                        }
                        msg.what = 2000;
                        msg.obj = errorBuffer.toString();
                        handler.sendMessage(msg);
                    }
                }catch(JSONException e){
                    msg.what = 3000;
                    msg.obj = "服务器端返回错误。";
                    handler.sendMessage(msg);
                }
            }
        };
        JSONObject body = new JSONObject();
        // The scanned text is sent unchanged under data, and OT is fixed to "QR".
        body.put("data", scanResult);
        body.put("OT", "QR");
        // The stored token is sent only when non-empty.
        if(!AppState.accessToken.equals("")){
            body.put("token", AppState.accessToken);
        }
        // Built from the activity argument rather than the context field.
        HttpRequest request = HttpRequest.getInstance(activity);
        request.setUrl(ApiEndpoint.INTF_MOCKLOGIN.toString());
        request.setCallback(callback);
        request.setParams(body);
        request.send();
    }
}
