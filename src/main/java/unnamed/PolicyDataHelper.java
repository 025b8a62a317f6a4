/*
 * Keeps a contract's local rows (contract, channel, holder, insured and file records) in step with
 * the server and reads them back for screens. requestAllData and requestOneMessage send a request
 * through HttpRequest and turn each reply into one Android Handler message: 1000 or 1010 on
 * success, 2000 when the server reports failure, 3000 when the reply can't be parsed or lacks a
 * key, and 4000 on network failure. A full-data reply flows into saveContractJson, which writes
 * each table in turn and swaps picture records through replacePicture. Readers build SQL through
 * quote and take the first row with get(1).
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PolicyDataHelper {

    /**
     * Used only to get HttpRequest instances and to pass on to PolicyPresenter.fetchWordList.
     */
    public Context context;

    public PolicyDataHelper(Context context) {
        this.context = context;
    }

    /**
     * Wraps the value in single quotes and doubles any quote inside it, so O'Neil becomes
     * 'O''Neil'. A null value becomes the text 'null', not SQL NULL, because String.valueOf turns
     * null into "null".
     */
    private static String quote(String value) {
        return "'" + String.valueOf(value).replace("'", "''") + "'";
    }

    /**
     * Static bridge so the anonymous callback in requestAllData can reach saveContractJson; a
     * JSONException passes straight through to that callback's catch.
     */
    public static void saveFromJson(PolicyDataHelper helper, JSONObject json, String policyId) throws JSONException {
        helper.saveContractJson(json, policyId);
    }

    /**
     * Each element is passed to CommonUtil.hideExistingFile through toString, so a null element
     * throws NullPointerException.
     */
    public void processVideoList(List videoPaths) {
        for (int i = 0; i < videoPaths.size(); i++) {
            CommonUtil.hideExistingFile(videoPaths.get(i).toString());
        }
    }

    /**
     * Same walk as processVideoList, but each path goes to CommonUtil.restoreFile.
     */
    public void processPictureList(List picturePaths) {
        for (int i = 0; i < picturePaths.size(); i++)
            CommonUtil.restoreFile(picturePaths.get(i).toString());
    }

    /**
     * 根据ContId的本地视频的确定是否需要展示界面的标识
     */
    public static int getVideoLocalFlag(String policyId) {
        // Trims the islocal value of the contract's video record and maps D to 1 and Z to 2. Any
        // other value, or no row at all, leaves 0. For example, "Z " trims to Z and gives 2.
        int flag = 0;
        String results = new SqlQueryHelper().queryValue("select islocal from lsrecord where ContId= " + quote(policyId) + " and OperationType='video'");
        if (results != null && "D".equals(results.trim()))
            flag = 1;
        if (results != null && "Z".equals(results.trim()))
            flag = 2;
        return flag;
    }

    /**
     * Returns seven slots: name, sex, age, id number, contract id, lvCode, photo path. Any
     * slot whose source is null or empty stays null.
     */
    public String[] getAppntInfo(String policyId) {//获取投保人信息
        String[] results = new String[7];
        // Two-step lookup: the contract number gives the holder number, and only a non-empty
        // holder number leads to reading the full holder row.
        String appSql = "select appntno from lsappnt where contno =" + quote(policyId);
        SqlQueryHelper dao = new SqlQueryHelper();
        String appntNo = dao.queryValue(appSql);
        if (appntNo != null && !appntNo.equals("")) {
            String sql = "select * from lsappnt where appntno = " + quote(appntNo) + ";";
            AppntInfo appntInfo = new AppntInfo();
            AppntSet list = appntInfo.query(sql);
            if (list.size() > 0) {
                // Reads the first row; result sets here are indexed from 1, as the loops in
                // getVideoPaths and replacePicture that run from 1 to size show.
                AppntInfo row = list.get(1);

                String appntName = row.getName();

                String sex = row.getSex();

                String birthday = row.getBirthday();
                // substring(0, 4) is taken only when birthday has at least 4 characters, otherwise
                // tBirthday stays null.
                String tBirthday = birthday != null && birthday.length() >= 4 ? birthday.substring(0, 4) : null;
                int currentYear = Integer.parseInt(new SimpleDateFormat("yyyy").format(new Date()));

                String idNo = row.getIdNo();

                String contNo = row.getContNo();

                String lvCode = row.getLvCode();

                if (appntName != null && !appntName.equals("")) {
                    results[0] = appntName;
                }
                if (sex != null && !sex.equals("")) {
                    results[1] = sex;
                }
                if (birthday != null && !birthday.equals("")) {
                    // The age is worked out by CommonUtil.getAge from the full birthday string,
                    // then turned into text by concatenating it with "".
                    results[2] = "" + CommonUtil.getAge(birthday);
                }
                if (idNo != null && !idNo.equals("")) {
                    results[3] = idNo;
                }
                if (contNo != null && !contNo.equals("")) {
                    results[4] = contNo;
                }
                if (lvCode != null && !lvCode.equals("")) {
                    results[5] = lvCode;
                }

            }


        }

        //查出客户照片路径
        String sql = "select * from LSRecord where " +
                "OperationType='AIDPic'" +
                " and contid=" + quote(policyId);


        DbHelper recordDao = new DbHelper();
        QueryResult recordSet = recordDao.queryRecords(sql);

        if (recordSet.size() > 0) {
            RecordItem row = recordSet.get(1);
            String photoPath = row.getFilePath();
            results[6] = photoPath;
        }
        return results;
    }

    public PersonInfo buildAppntInfo(String policyId) {//获取投保人信息
        // Does the same two-step holder lookup as getAppntInfo, but fills a PersonInfo. A setter
        // is skipped when its value is null or empty, so that field keeps whatever a new
        // PersonInfo holds.
        SqlQueryHelper sqlQueryHelper = new SqlQueryHelper();

        PersonInfo personInfo = new PersonInfo();

        String sql = "select appntno from lsappnt where contno =" + quote(policyId);
        String appntNo = sqlQueryHelper.queryValue(sql);
        if (appntNo != null && !appntNo.equals("")) {
            String appntSql = "select * from lsappnt where appntno = " + quote(appntNo) + ";";
            AppntInfo appntInfo = new AppntInfo();
            AppntSet list = appntInfo.query(appntSql);
            if (list.size() > 0) {
                AppntInfo row = list.get(1);

                String appntName = row.getName();

                String idtype = row.getIdType();

                String birthday = row.getBirthday();

                String idNo = row.getIdNo();

                String address = row.getAddress();

                String lvCode = row.getLvCode();

                if (appntName != null && !appntName.equals("")) {

                    personInfo.setName(appntName);
                }
                if (idtype != null && !idtype.equals("")) {
                    personInfo.setIdType(idtype);
                }
                if (birthday != null && !birthday.equals("")) {
                    personInfo.setBirthday(birthday);
                }
                if (idNo != null && !idNo.equals("")) {
                    personInfo.setIdNo(idNo);
                }
                if (address != null && !address.equals("")) {
                    personInfo.setAddress(address);
                }
                // Sex is set without the null or empty check the other fields get, so a null or
                // empty sex is copied as-is.
                personInfo.setSex(row.getSex());
                if (lvCode != null && !lvCode.equals("")) {
                    personInfo.setLvCode(lvCode);
                }
            }
        }

        //查出投保人照片路径
        String photoSql = "select * from LSRecord where " +
                "OperationType='AIDPic'" +
                " and contid=" + quote(policyId);


        DbHelper recordDao = new DbHelper();
        QueryResult recordSet = recordDao.queryRecords(photoSql);

        if (recordSet.size() > 0) {
            RecordItem row = recordSet.get(1);
            String photoPath = row.getFilePath();
            personInfo.setPicPath(photoPath);
        }

        return personInfo;
    }

    /**
     * 获取合同全量数据，并存储到本地
     */
    //合同全量数据
    public void requestAllData(final String contNo, final Handler handler) {

        // Each outcome sends exactly one message to the handler. 1010 with an empty obj means the
        // data is already saved locally, 2000 carries the server's text, 3000 means the reply or
        // the save failed on JSON, and 4000 means a network error.
        final ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onSuccess(final Object object) {
                final Message message = new Message();
                try {
                    // The whole reply must parse as a JSON object with a success key; otherwise
                    // the JSONException lands in the catch below and 3000 is sent.
                    JSONObject resultObject = new JSONObject(object.toString());

                    // getString turns a JSON boolean into text, so both true and "true" take the
                    // success path.
                    if (resultObject.getString("success").equals("true")) {
                        JSONObject dataObject = resultObject.getJSONObject("data");

                        // Saving runs before the message is sent, so the handler never sees 1010
                        // for data that is not yet stored. If any JSONException is thrown inside
                        // saveContractJson, 3000 is sent instead.
                        PolicyDataHelper.saveFromJson(PolicyDataHelper.this, dataObject, contNo);

                        message.what = 1010;
                        message.obj = "";
                        handler.sendMessage(message);

                    } else {
                        JSONArray messages = resultObject.getJSONArray("messages");
                        StringBuffer errorMessageBuffer = new StringBuffer();
                        // A single entry that reads as "null" (a JSON null or the string) is
                        // replaced by a generic server-error text. Otherwise the entries are
                        // joined with no separator and a newline only after the last one, so
                        // ["a","b"] becomes "ab\n".
                        if (messages.length() == 1 && "null".equals(messages.get(0).toString())) {
                            errorMessageBuffer.append("服务器返回异常，请联系管理员");
                        } else {
                            for (int i = 0; i < messages.length(); i++) {
                                if (i == messages.length() - 1) {
                                    errorMessageBuffer.append(messages.get(i) + "\n");
                                } else {
                                    errorMessageBuffer.append(messages.get(i));
                                }
                            }
                        }
                        message.what = 2000;
                        message.obj = errorMessageBuffer.toString();
                        handler.sendMessage(message);
                    }
                } catch (JSONException e) {
                    // 3000 covers both unparsable replies and replies missing a key read with
                    // getString, getJSONObject or getJSONArray.
                    message.what = 3000;
                    message.obj = "服务器端返回错误。";
                    handler.sendMessage(message);
                }

            }

            @Override
            public void onNetworkError(String e) {
                Message message = new Message();
                // The error text e from the transport is dropped; the handler always gets the same
                // fixed prompt.
                message.what = 4000;
                message.obj = "请检查当前网络情况并重试";
                handler.sendMessage(message);
            }

            @Override
            public void onMessage(String object) {
                // Raw messages go to CallbackHelper together with this callback instance.
                CallbackHelper.handleMessage(this, object);
            }
        };

        JSONObject params = new JSONObject();
        // A failure to build the params is only printed; the request is still sent, possibly
        // without contNo.
        try {
            params.put("contNo", contNo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The shared instance from getInstance is given this call's callback, endpoint and params,
        // then sent; the reply comes back through the callback above.
        HttpRequest contReq = HttpRequest.getInstance(this.context);
        contReq.setCallback(callback);
        contReq.setUrl(ApiEndpoint.INTF_GETALLDATA.toString());
        contReq.setParams(params);
        contReq.send();
    }

    /**
     * Returns three slots: name, sex, age. Empty or missing fields stay null.
     */
    public String[] getInsuredInfo(String policyId) {//获取被保险人信息
        // Uses the same two-step lookup as the holder methods: the contract number gives
        // insuredno, then the insured row is read by insuredno.
        String[] results = new String[3];

        String insuredNoSql = "select insuredno from lsinsured where contno =" + quote(policyId);
        SqlQueryHelper sqlQueryHelper = new SqlQueryHelper();
        String insuredNo = sqlQueryHelper.queryValue(insuredNoSql);

        if (insuredNo != null && !insuredNo.equals("")) {
            String sql = "select * from lsinsured where insuredno = " + quote(insuredNo) + ";";
            InsuredDao iDao = new InsuredDao();
            InsuredResultSet list = iDao.queryInsuredList(sql);

            if (list.size() > 0) {
                InsuredRow row = list.get(1);

                String insuredName = row.getName();

                String sex = row.getSex();


                String birthday = row.getBirthday();


                if (insuredName != null && !insuredName.equals("")) {
                    results[0] = insuredName;
                }
                if (sex != null && !sex.equals("")) {
                    results[1] = sex;
                }
                if (birthday != null && !birthday.equals("")) {
                    // The age text comes from CommonUtil.getAge on the birthday read again from
                    // the row, the same value as birthday.
                    results[2] = CommonUtil.getAge(row.getBirthday()) + "";
                }
            }
        }

        return results;
    }

    /**
     * The insured row's address goes into PersonInfo's address and its id number into idNo.
     */
    public PersonInfo buildInsuredInfo(String policyId) {//获取被保险人信息
        // Fills a PersonInfo from the first insured row. A setter is skipped when its value is
        // null or empty, while sex is copied without that check.
        PersonInfo personInfo = new PersonInfo();

        String insuredNoSql = "select insuredno from lsinsured where contno =" + quote(policyId);
        SqlQueryHelper sqlQueryHelper = new SqlQueryHelper();
        String insuredNo = sqlQueryHelper.queryValue(insuredNoSql);

        if (insuredNo != null && !insuredNo.equals("")) {
            String sql = "select * from lsinsured where insuredno = " + quote(insuredNo) + ";";
            InsuredDao iDao = new InsuredDao();
            InsuredResultSet list = iDao.queryInsuredList(sql);

            if (list.size() > 0) {
                InsuredRow row = list.get(1);

                String insuredName = row.getName();
                String idtype = row.getIDType();
                String birthday = row.getBirthday();
                String address = row.getAddress();
                String idNo = row.getIDNo();
                String lvCode = row.getLvCode();

                if (insuredName != null && !insuredName.equals("")) {
                    personInfo.setName(insuredName);
                }
                if (idtype != null && !idtype.equals("")) {
                    personInfo.setIdType(idtype);
                }
                if (birthday != null && !birthday.equals("")) {
                    personInfo.setBirthday(birthday);
                }
                if (address != null && !address.equals("")) {
                    personInfo.setAddress(address);
                }
                if (idNo != null && !idNo.equals("")) {
                    personInfo.setIdNo(idNo);
                }
                if (lvCode != null && !lvCode.equals("")) {
                    personInfo.setLvCode(lvCode);
                }
                // Sex is set without the null or empty check, unlike the other fields.
                personInfo.setSex(row.getSex());

            }

            //查出被保人照片路径
            String photoSql = "select * from LSRecord where " +
                    "OperationType='IIDPic'" +
                    " and contid=" + quote(policyId);

            DbHelper dao = new DbHelper();
            QueryResult recordSet = dao.queryRecords(photoSql);

            if (recordSet.size() > 0) {
                RecordItem row = recordSet.get(1);
                String photoPath = row.getFilePath();

                personInfo.setPicPath(photoPath);
            }
        }

        return personInfo;
    }

    /**
     * 请求单条消息接口，结果通过 handler 返回
     */
    public void requestOneMessage(final Handler handler) throws JSONException {

        // type, messageBuffer and messageSet belong to this callback instance and are never reset,
        // so a second onSuccess call would append to the text of the first.
        ResponseCallback callback = new ResponseCallback() {
            public String type = "";
            public StringBuffer messageBuffer = new StringBuffer();
            public HashSet<String> messageSet = new HashSet<String>();

            @Override
            public void onNetworkError(String e) {
                Message message = new Message();
                message.what = 4000;
                message.obj = "请检查当前网络情况并重试";
                handler.sendMessage(message);
            }


            @Override
            public void onSuccess(Object object) {
                Message message = new Message();
                try {
                    JSONObject resultObject = new JSONObject(object.toString());

                    if (resultObject.getString("success").equals("true")) {
                        JSONArray jsonArray = resultObject.getJSONArray("result");
                        // type keeps the value from the last entry. Messages are de-duplicated
                        // through the HashSet, so [{type:A,message:x},{type:B,message:x}] gives
                        // type B and text "x". The joined order follows HashSet iteration, not
                        // array order.
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            type = jsonObject.getString("type");
                            messageSet.add(jsonObject.getString("message"));
                        }
                        for (String text : messageSet) {
                            messageBuffer.append(text);
                        }

                        // data.url is required even on success; if it is missing, the catch sends
                        // 3000 instead of 1000.
                        JSONObject dataObject = resultObject.getJSONObject("data");
                        String url = dataObject.getString("url");

                        String[] msg = {type, messageBuffer.toString(), url};

                        // obj is a String[3] of {type, joined messages, url}; type stays "" when
                        // result is an empty array.
                        message.what = 1000;
                        message.obj = msg;
                        handler.sendMessage(message);

                    } else {
                        JSONArray messages = resultObject.getJSONArray("messages");
                        StringBuffer errorMessageBuffer = new StringBuffer();
                        if (messages.length() == 1 && "null".equals(messages.get(0).toString())) {
                            errorMessageBuffer.append("服务器返回异常，请联系管理员");
                        } else {
                            for (int i = 0; i < messages.length(); i++) {
                                if (i == messages.length() - 1) {
                                    errorMessageBuffer.append(messages.get(i) + "\n");
                                } else {
                                    errorMessageBuffer.append(messages.get(i));
                                }
                            }
                        }
                        message.what = 2000;
                        message.obj = errorMessageBuffer.toString();
                        handler.sendMessage(message);
                    }
                } catch (JSONException e) {
                    message.what = 3000;
                    message.obj = "服务器端返回错误。";
                    handler.sendMessage(message);
                }
            }

            @Override
            public void onMessage(String object) {
                CallbackHelper.handleMessage(this, object);
            }
        };

        JSONObject params = new JSONObject();
        // The contract number comes from the shared AppState.contId. A failing put is not caught
        // here and reaches the caller through the throws clause.
        params.put("contNo", AppState.contId);

        HttpRequest oneReq = HttpRequest.getInstance(context);
        oneReq.setCallback(callback);
        oneReq.setUrl(ApiEndpoint.INTF_GETONEMESSAGE.toString());
        oneReq.setParams(params);
        oneReq.send();
    }

    public VideoStatus loadContStatus(String cont) {
        // Loads the contract by id. When it is missing, status and url are set to empty strings
        // while contNo and productNames are left unset.
        ContractInfo contDao = new ContractInfo();
        contDao.load(cont);
        VideoStatus vs = new VideoStatus();
        if (contDao.exists()) {
            vs.setStatus(contDao.getType());
            vs.setUrl(contDao.getUrl());
            vs.setContNo(contDao.getBusiNum());
            vs.setProductNames(contDao.getRiskTypeDesc());
        } else {
            vs.setStatus("");
            vs.setUrl("");
        }
        return vs;
    }

    public String[] getContInfo(String policyId) {//获取合同状态信息

        // Slot 0 holds the contract's status and slot 1 its zStatus; either stays null when the
        // value is null or empty or no row is found.
        String results[] = new String[2];
        // The filter uses the shared AppState.contId.
        String sql = "select * from lscont where contid =" + quote(AppState.contId);

        ContractInfo dao = new ContractInfo();
        ContResultSet set = dao.queryContList(sql);
        if (set.size() > 0) {
            ContractInfo record = set.get(1);
            String videoStatus = record.getStatus();

            String zStatus = record.getZStatus();

            if (videoStatus != null && !videoStatus.equals("")) {
                results[0] = videoStatus;
            }
            if (zStatus != null && !zStatus.equals("")) {
                results[1] = zStatus;
            }

        }
        return results;
    }

    /**
     * 获取本地视频路径
     */
    public List getVideoPaths(String policyId) {
        // Stays null when the query returns null or no rows. Otherwise the list holds every video
        // record's file path in result order, null paths included.
        List paths = null;
        //1.确定是否有本地视频;
        //2.若有，返回本地视频路径;
        //3.若没有，返回null;
        String selectVideoSql = "select * from lsrecord " +
                "where ContId=" + quote(policyId) + " and " +
                "OperationType='video'";

        DbHelper recordDao = new DbHelper();
        QueryResult recordSet = recordDao.queryRecords(selectVideoSql);
        if (recordSet != null && recordSet.size() > 0) {
            paths = new ArrayList();
            int len = recordSet.size();
            // Runs from 1 to size inclusive because rows are indexed from 1.
            for (int i = 1; i <= len; i++) {
                RecordItem recordRow = recordSet.get(i);
                String videoPath = recordRow.getFilePath();
                paths.add(videoPath);
            }
        }
        return paths;
    }

    /**
     * Takes every record of the contract and keeps only those with islocal equal to Z, with
     * trimmed paths. Returns an empty list when records exist but none match, and null when there
     * are no records. A Z record with a null path throws.
     */
    public List getZVideoPaths(String policyId) {
        List paths = null;
        //1.确定是否有本地视频;
        //2.若有，返回本地视频路径;
        //3.若没有，返回null;
        String selectVideoSql = "select * from lsrecord " +
                "where ContId=" + quote(policyId);

        DbHelper recordDao = new DbHelper();
        QueryResult recordSet = recordDao.queryRecords(selectVideoSql);
        if (recordSet != null && recordSet.size() > 0) {
            paths = new ArrayList();
            int len = recordSet.size();
            for (int i = 1; i <= len; i++) {
                RecordItem recordRow = recordSet.get(i);
                // Putting the literal first means a null islocal is treated as not matching
                // instead of throwing.
                if ("Z".equals(recordRow.getIsLocal())) {
                    String videoPath = recordRow.getFilePath().trim();
                    paths.add(videoPath);
                }
            }
        }
        return paths;
    }

    //视频查看
    public void requestVideoView(final Handler handler) {


        ContractInfo contDao = new ContractInfo();
        // Works on the shared AppState.contId; when no contract row exists, the method returns
        // without any message.
        contDao.load(AppState.contId);
        if (contDao.exists()) {
            // Only videoStatus 0 without a video record (what the recording writes) is treated as
            // not yet recorded. If the contract is not stored locally, nothing is sent to the handler.
            if (contDao.getStatus().equals("0") && getVideoLocalFlag(AppState.contId) == 0) {
                final Message message = new Message();
                message.what = 2000;
                message.obj = "您尚未录制视频，请先录制视频再查看。";
                handler.sendMessage(message);
            } else {
                try {
                    // In every other case, the word list is fetched with this handler. A
                    // JSONException there is only printed, so the handler then gets no message.
                    PolicyPresenter.fetchWordList(handler, AppState.contId, context);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * 替换合同的照片记录，删除旧记录及其本地文件
     *
     * @param picUrl   照片地址
     * @param busiType 业务类型
     */
    public final void replacePicture(String picUrl, String busiType) {
        // Removes every lsrecord row for the current contract and this operation type, together
        // with its file and the .c and .d files beside it, then inserts one new jpg record for
        // picUrl. Both branches end in the same insert; only the deletion differs.
        DbHelper recordDao = new DbHelper();

        QueryResult set = recordDao.queryRecords("select * from lsrecord where contid=" + quote(AppState.contId) + " and operationtype = " + quote(busiType));

        if (set != null && set.size() > 0) {
            for (int i = 1; i <= set.size(); i++) {
                // A null or empty path skips only the file deletion; the record itself is still
                // deleted by fileId below.
                if (set.get(i).getFilePath() != null && !"".equals(set.get(i).getFilePath())) {
                    File file = new File(set.get(i).getFilePath());
                    if (file.exists()) {
                        file.delete();
                    }
                    File file1 = new File(set.get(i).getFilePath() + ".c");
                    if (file1.exists()) {
                        file1.delete();
                    }
                    File file2 = new File(set.get(i).getFilePath() + ".d");
                    if (file2.exists()) {
                        file2.delete();
                    }
                }
                // The same DbHelper is reused for every delete and then for the insert; each
                // setter overwrites the previous value.
                recordDao.setFileId(set.get(i).getFileId());
                recordDao.deleteByFileId();
            }

            // Both fileId and fileName are the decimal text of picUrl.hashCode(); for example, "a"
            // gives 97.
            recordDao.setFileId("" + picUrl.hashCode());
            recordDao.setContId(AppState.contId);
            recordDao.setFilePath(picUrl);
            recordDao.setFileType("jpg");
            recordDao.setOperationType(busiType);
            recordDao.setFileName("" + picUrl.hashCode());
            recordDao.insertRecord();

        } else {
            recordDao.setFileId("" + picUrl.hashCode());
            recordDao.setContId(AppState.contId);
            recordDao.setFilePath(picUrl);
            recordDao.setFileType("jpg");
            recordDao.setOperationType(busiType);
            recordDao.setFileName("" + picUrl.hashCode());
            recordDao.insertRecord();
        }
    }

    /**
     * Inserts or updates the contract, channel, pictures, holder, insured and video rows. The
     * first JSONException stops the rest, so earlier writes stay and later ones are skipped, and
     * the error is passed on to the caller, which reports 3000 instead of 1010.
     */
    public final void saveContractJson(JSONObject jsonContract, String policyId) throws JSONException {
        try {
            //保存合同信息
            ContractInfo contDao = new ContractInfo();
            // Loading by policyId and then checking exists decides between insert and update. Each
            // branch reads the same keys with getString, so a missing key throws before any row is
            // written.
            contDao.load(policyId);
            if (!contDao.exists()) {//首次在本地新增这张单
                contDao.setBusiNum(jsonContract.getString("busiNum"));
                contDao.setComCode(jsonContract.getString("comCode"));
                contDao.setMakeDate(jsonContract.getString("makeDate"));
                contDao.setRiskType(jsonContract.getString("riskType"));
                contDao.setScanDate(jsonContract.getString("scanDate"));
                contDao.setScanTime(jsonContract.getString("scanTime"));
                contDao.setBusiNum(jsonContract.getString("busiNum"));

                // A missing or empty policyLvCode is stored as an empty string.
                if (jsonContract.has("policyLvCode")) {
                    if (jsonContract.getString("policyLvCode") != null && !jsonContract.getString("policyLvCode").equals(""))
                        contDao.setPolicyLvCode(jsonContract.getString("policyLvCode"));
                    else
                        contDao.setPolicyLvCode("");
                } else {
                    contDao.setPolicyLvCode("");
                }
                // On a first insert, cmsEnv is only logged; only the update branch below also
                // stores it on the contract.
                if (jsonContract.has("cmsEnv")) {
                    String cmsEnv = jsonContract.getString("cmsEnv");
                    LogUtil2.log("detail-----" + cmsEnv);
                }

                // The user code comes from the shared AppState, not from the reply.
                contDao.setUserCode(AppState.userCode);
                contDao.setProperson(jsonContract.getString("properson"));
                contDao.setBankName(jsonContract.getString("bankName"));
                contDao.setBankCode(jsonContract.getString("bankCode"));
                contDao.setBankNetwork(jsonContract.getString("banknetWork"));
                contDao.setOperation(jsonContract.getString("operation"));
                contDao.insert();
            } else {//本地已经存在过这张单
                contDao.setBusiNum(jsonContract.getString("busiNum"));
                contDao.setComCode(jsonContract.getString("comCode"));
                contDao.setMakeDate(jsonContract.getString("makeDate"));
                contDao.setRiskType(jsonContract.getString("riskType"));
                contDao.setScanDate(jsonContract.getString("scanDate"));
                contDao.setScanTime(jsonContract.getString("scanTime"));
                contDao.setBusiNum(jsonContract.getString("busiNum"));

                if (jsonContract.has("policyLvCode")) {
                    if (jsonContract.getString("policyLvCode") != null && !jsonContract.getString("policyLvCode").equals(""))
                        contDao.setPolicyLvCode(jsonContract.getString("policyLvCode"));
                    else
                        contDao.setPolicyLvCode("");
                } else {
                    contDao.setPolicyLvCode("");
                }
                if (jsonContract.has("cmsEnv")) {
                    String cmsEnv = jsonContract.getString("cmsEnv");
                    LogUtil2.log("detail-----" + cmsEnv);
                    contDao.setCmsEnv(cmsEnv);
                }

                contDao.setProperson(jsonContract.getString("properson"));
                contDao.setBankName(jsonContract.getString("bankName"));
                contDao.setBankCode(jsonContract.getString("bankCode"));
                contDao.setBankNetwork(jsonContract.getString("banknetWork"));
                contDao.setOperation(jsonContract.getString("operation"));
                contDao.setUserCode(AppState.userCode);
                // Only the update branch sets flag to "1"; a newly inserted contract gets no flag
                // here.
                contDao.setFlag("1");
                contDao.update();
            }

            // The channel row is written only when the reply has isSelf; then channel, orgCode,
            // resource and sendScene are all required.
            ChannelInfo contChannel = new ChannelInfo();
            contChannel.load(policyId);
            if (jsonContract.has("isSelf")) {
                if (contChannel.exists()) {
                    contChannel.setChannel(jsonContract.getString("channel"));
                    contChannel.setIsSelf(jsonContract.getString("isSelf"));
                    contChannel.setOrgCode(jsonContract.getString("orgCode"));
                    contChannel.setResource(jsonContract.getString("resource"));
                    contChannel.setSendScene(jsonContract.getString("sendScene"));
                    contChannel.update();
                } else {
                    contChannel.setChannel(jsonContract.getString("channel"));
                    contChannel.setIsSelf(jsonContract.getString("isSelf"));
                    contChannel.setOrgCode(jsonContract.getString("orgCode"));
                    contChannel.setResource(jsonContract.getString("resource"));
                    contChannel.setSendScene(jsonContract.getString("sendScene"));
                    contChannel.insert();
                }
            }

            //遍历存储图片的url
            JSONArray jsonArray = jsonContract.getJSONArray("pictures");

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObjectPic = jsonArray.getJSONObject(i);
                String picUrl = jsonObjectPic.getString("picUrl");
                String busiType = jsonObjectPic.getString("busiType");
                replacePicture(picUrl, busiType);
            }

            //保存投保人信息
            JSONObject appntJson = jsonContract.getJSONObject("appnt");
            AppntInfo appntDao = new AppntInfo();
            appntDao.load(policyId);
            if (!appntDao.exists()) {
                //保存投保人信息
                appntDao.setAppntNo(appntJson.getString("appntNo"));
                appntDao.setName(appntJson.getString("name"));
                appntDao.setSex(appntJson.getString("sex"));
                appntDao.setBirthday(appntJson.getString("birthday"));
                appntDao.setIdType(appntJson.getString("idType"));
                appntDao.setIdNo(appntJson.getString("idNo"));
                appntDao.setAge(appntJson.getString("age"));
                appntDao.setAddress(appntJson.getString("address"));

                if (appntJson.has("lvCode")) {
                    if (appntJson.getString("lvCode") != null && !appntJson.getString("lvCode").equals(""))
                        appntDao.setLvCode(appntJson.getString("lvCode"));
                    else
                        appntDao.setLvCode("");
                } else {
                    appntDao.setLvCode("");
                }

                appntDao.insert();
            } else {
                //更新投保人信息
                appntDao.setAppntNo(appntJson.getString("appntNo"));
                appntDao.setName(appntJson.getString("name"));
                appntDao.setSex(appntJson.getString("sex"));
                appntDao.setBirthday(appntJson.getString("birthday"));
                appntDao.setIdType(appntJson.getString("idType"));
                appntDao.setIdNo(appntJson.getString("idNo"));
                appntDao.setAge(appntJson.getString("age"));
                appntDao.setAddress(appntJson.getString("address"));

                if (appntJson.has("lvCode")) {
                    if (appntJson.getString("lvCode") != null && !appntJson.getString("lvCode").equals(""))
                        appntDao.setLvCode(appntJson.getString("lvCode"));
                    else
                        appntDao.setLvCode("");
                } else {
                    appntDao.setLvCode("");
                }

                appntDao.update();
            }

            //保存被保人信息,判断是否有被保人信息
            if (!(jsonContract.getString("insured") == null || jsonContract.getString("insured").equals("null"))) {
                JSONObject insuredJson = jsonContract.getJSONObject("insured");
                InsuredDao insuredDao = new InsuredDao();
                insuredDao.setContNo(policyId);
                // find looks up the insured row by contract number and decides between insert and
                // update.
                if (!insuredDao.find()) {
                    //保存被保人信息
                    insuredDao.setInsuredNo(insuredJson.getString("insuredNo"));
                    insuredDao.setName(insuredJson.getString("name"));
                    insuredDao.setSex(insuredJson.getString("sex"));
                    insuredDao.setBirthday(insuredJson.getString("birthday"));
                    insuredDao.setIDType(insuredJson.getString("idType"));
                    insuredDao.setIDNo(insuredJson.getString("idNo"));
                    insuredDao.setAddress(insuredJson.getString("address"));
                    insuredDao.setAge(insuredJson.getString("age"));
                    // insuredRelationship is optional on insert but is read with getString on
                    // update, where a missing key throws and stops the save.
                    if (insuredJson.has("insuredRelationship"))
                        insuredDao.setRelationToAppnt(insuredJson.getString("insuredRelationship"));

                    if (insuredJson.has("lvCode")) {
                        if (insuredJson.getString("lvCode") != null && !insuredJson.getString("lvCode").equals(""))
                            insuredDao.setLvCode(insuredJson.getString("lvCode"));
                        else
                            insuredDao.setLvCode("");
                    } else {
                        insuredDao.setLvCode("");
                    }

                    insuredDao.insert();
                } else {
                    //更新被保人信息
                    insuredDao.setInsuredNo(insuredJson.getString("insuredNo"));
                    insuredDao.setName(insuredJson.getString("name"));
                    insuredDao.setSex(insuredJson.getString("sex"));
                    insuredDao.setBirthday(insuredJson.getString("birthday"));
                    insuredDao.setIDType(insuredJson.getString("idType"));
                    insuredDao.setIDNo(insuredJson.getString("idNo"));
                    insuredDao.setAddress(insuredJson.getString("address"));
                    insuredDao.setAge(insuredJson.getString("age"));
                    insuredDao.setRelationToAppnt(insuredJson.getString("insuredRelationship"));

                    if (insuredJson.has("lvCode")) {
                        if (insuredJson.getString("lvCode") != null && !insuredJson.getString("lvCode").equals(""))
                            insuredDao.setLvCode(insuredJson.getString("lvCode"));
                        else
                            insuredDao.setLvCode("");
                    } else {
                        insuredDao.setLvCode("");
                    }

                    insuredDao.update();
                }
            }


            // video is required. Its videoNo is used as the record's fileId, and hasRecord on that
            // id decides between insert and update.
            JSONObject videoJson = jsonContract.getJSONObject("video");
            //存判断视频重复
            DbHelper recordDao = new DbHelper();
            recordDao.setFileId(videoJson.getString("videoNo"));
            if (!recordDao.hasRecord()) {
                recordDao.setContId(policyId);
                recordDao.setRecordStartTime(videoJson.getString("beginTime"));
                recordDao.setRecordDuration(videoJson.getString("timeLength"));
                recordDao.setFileName(videoJson.getString("videoName"));
                recordDao.setFileType(videoJson.getString("videoType"));
                recordDao.setOperationType("video");
                // Both branches mark the record D, which getVideoLocalFlag reports as 1.
                recordDao.setIsLocal("D");
                // contDao holds the contract state set above, so getStatus reflects this
                // contract. The server url becomes the path only when videoStatus is not Z.
                if (!"Z".equals(contDao.getStatus()))
                    recordDao.setFilePath(videoJson.getString("url"));
                recordDao.insertRecord();
            } else {
                recordDao.setContId(policyId);
                recordDao.setRecordStartTime(videoJson.getString("beginTime"));
                recordDao.setRecordDuration(videoJson.getString("timeLength"));
                recordDao.setFileName(videoJson.getString("videoName"));
                recordDao.setFileType(videoJson.getString("videoType"));
                recordDao.setOperationType("video");
                recordDao.setIsLocal("D");
                // On update, the server url is written only when zStatus is not N and status is
                // not Z.
                if (!("N".equals(contDao.getZStatus())) && !"Z".equals(contDao.getStatus()))
                    recordDao.setFilePath(videoJson.getString("url"));
                recordDao.updateRecord();
            }

        } catch (JSONException ex) {
            // The exception is printed and then rethrown, so requestAllData's callback reports
            // 3000. Rows written before the failure stay in place.
            ex.printStackTrace();
            throw ex;
        }
    }
}
