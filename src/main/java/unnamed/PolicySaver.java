/*
 * Persists a scanned policy's JSON into local records. savePolicy inserts a new contract row under
 * a random UUID and publishes that id in AppState.contId. saveData then unwraps an optional "data"
 * wrapper and passes the object to saveInnerData. saveInnerData reads the "cont" object and fills
 * the contract, the channel (only when "isSelf" is present), the holder ("appnt") and, optionally,
 * the insured. For the last three it loads by contract id, updates if found and inserts otherwise.
 * The contract itself is only ever updated there, so savePolicy's insert must come first.
 */
package unnamed;

import android.content.Context;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class PolicySaver {
	public static String TAG = "SavePolicyUtil";

	/**存储保单信息到本地
     * @param context
     * @param data
     */
    public static void savePolicy(Context context, JSONObject data){
        // A null data throws NullPointerException here, before any row is written.
        LogUtil2.debug(TAG, "mockSavePolicy: ======" + data.toString());
        // This UUID is the contract id and also the key that every later record of this policy is
        // stored under.
        String contid = UUID.randomUUID().toString();
        AppState.contId = contid;
        ContractInfo contractInfo = new ContractInfo(context);
        contractInfo.setContId(contid);
        contractInfo.setOperator(AppState.operator);
        // saveInnerData never touches the status, so a new contract keeps "0" until other code
        // changes it.
        contractInfo.setStatus("0");
        contractInfo.setMakeTime(DeviceInfo.getDate() + " " + DeviceInfo.getTime());
        contractInfo.insert();
        // saveData runs after insert so that saveInnerData's load finds the contract row.
        saveData(data, contid);
    }

    /**
     * 存储公共数据
     *
     * @param contid    契约ID
     * @param completeData 数据
     * @throws JSONException
     */
    public static void saveInnerData(String contid, JSONObject completeData)
            throws JSONException {
        // A missing "cont" throws JSONException; saveData catches it, so nothing beyond the bare
        // contract row is saved.
        JSONObject basicData = completeData.getJSONObject("cont");
        ContractInfo contractInfo = new ContractInfo();
        contractInfo.setContId(contid);
        // Without a contract row the contract fields are skipped, but the channel, holder and
        // insured are still written.
        if (contractInfo.load()) {
            contractInfo.setBusiNum(basicData.getString("busiNum"));
            contractInfo.setComCode(basicData.getString("comCode"));
            contractInfo.setRiskType(basicData.getString("riskType"));
            contractInfo.setScanDate(basicData.getString("scanDate"));
            contractInfo.setScanTime(basicData.getString("scanTime"));
            contractInfo.setBusiNum(basicData.getString("busiNum"));
            // An absent or empty policyLvCode is stored as "", so an old value never survives an
            // update.
            if (basicData.has("policyLvCode")) {
                if (basicData.getString("policyLvCode") != null && !basicData.getString("policyLvCode").equals("")) {
                    contractInfo.setPolicyLvCode(basicData.getString("policyLvCode"));
                } else {
                    contractInfo.setPolicyLvCode("");
                }
            } else {
                contractInfo.setPolicyLvCode("");
            }

            // cmsEnv is overwritten only when present; otherwise the loaded value stays.
            if (basicData.has("cmsEnv")) {
                String cmsEnv = basicData.getString("cmsEnv");
                String target = "-----saveInnerData: -----" + cmsEnv;
                contractInfo.setCmsEnv(cmsEnv);
            }
            contractInfo.setRiskName(basicData.getString("riskName"));
            contractInfo.update();
        }

		ChannelInfo channelInfo = new ChannelInfo();
		channelInfo.setContId(contid);
		// Once "isSelf" is present, channel, orgCode, resource and sendScene are all required. A
		// missing one throws JSONException, which stops the holder and insured saves but leaves
		// earlier writes in place.
		if(basicData.has("isSelf")){
			if (channelInfo.load()) {
				channelInfo.setChannel(basicData.getString("channel"));
				channelInfo.setIsSelf(basicData.getString("isSelf"));
				channelInfo.setOrgCode(basicData.getString("orgCode"));
				channelInfo.setResource(basicData.getString("resource"));
				channelInfo.setSendScene(basicData.getString("sendScene"));
				// The boolean result is only logged; a failed update does not stop the method.
				boolean update_result = channelInfo.update();
				LogUtil2.debug(TAG, "saveInnerData: ------update----exp====" + update_result);
			} else {
				channelInfo.setChannel(basicData.getString("channel"));
				channelInfo.setIsSelf(basicData.getString("isSelf"));
				channelInfo.setOrgCode(basicData.getString("orgCode"));
				channelInfo.setResource(basicData.getString("resource"));
				channelInfo.setSendScene(basicData.getString("sendScene"));
				boolean save_result = channelInfo.insert();
				LogUtil2.debug(TAG, "saveInnerData: ------save----exp====" + save_result);
			}
		}

		// 存储投保人数据
		JSONObject holderData = basicData.getJSONObject("appnt");
		// The holder is keyed by the contract id set through setContNo, so each contract has at
		// most the one holder this code loads.
		AppntInfo appntInfo = new AppntInfo();
		appntInfo.setContNo(contid);
		// The birthday is read before the branch, so a missing birthday aborts both the update and
		// the insert path.
		String holderBirthday = holderData.getString("birthday");
		if (appntInfo.load()) {//判断是否存在投保人
			appntInfo.setName(holderData.getString("name"));
			// Only "0" maps to 男; every other value, including "" or "1", becomes 女.
			if (holderData.getString("sex").equals("0")) {
				appntInfo.setSex("男");
			} else {
				appntInfo.setSex("女");
			}
			appntInfo.setBirthday(holderBirthday);
			appntInfo.setAge(CommonUtil.getAge(holderBirthday));
			appntInfo.setIdType(holderData.getString("idType"));
			appntInfo.setIdNo(holderData.getString("idNo"));
			appntInfo.setAddress(holderData.getString("address"));
			if (holderData.has("lvCode")) {
				if (holderData.getString("lvCode") != null && !holderData.getString("lvCode").equals("")) {
					appntInfo.setLvCode(holderData.getString("lvCode"));
				} else {
					appntInfo.setLvCode("");
				}
			} else {
				appntInfo.setLvCode("");
			}
			appntInfo.update();
		} else {
			// A fresh AppntNo is generated only on insert; updates keep the stored number.
			appntInfo.setAppntNo(UUID.randomUUID().toString());
			appntInfo.setName(holderData.getString("name"));
			if (holderData.getString("sex").equals("0")) {
				appntInfo.setSex("男");
			} else {
				appntInfo.setSex("女");
			}
			appntInfo.setBirthday(holderBirthday);
			appntInfo.setAge(CommonUtil.getAge(holderBirthday));
			appntInfo.setIdType(holderData.getString("idType"));
			appntInfo.setIdNo(holderData.getString("idNo"));
			appntInfo.setAddress(holderData.getString("address"));
			if (holderData.has("lvCode")) {
				if (holderData.getString("lvCode") != null && !holderData.getString("lvCode").equals("")) {
					appntInfo.setLvCode(holderData.getString("lvCode"));
				} else {
					appntInfo.setLvCode("");
				}
			} else {
				appntInfo.setLvCode("");
			}
			appntInfo.insert();
		}

		// The insured is skipped when the key is missing or its text is "null", for example
		// "insured": null in the JSON.
		if (basicData.has("insured") && basicData.getString("insured") != null && !basicData.getString("insured").equals("null")) {
			JSONObject recognizeeData = basicData.getJSONObject("insured");
			InsuredDao insured = new InsuredDao();
			insured.setContNo(contid);
			String insuredBirthday = recognizeeData.getString("birthday");
			// This uses find() rather than load(), but follows the same update-or-insert pattern
			// as the holder.
			if (insured.find()) {//判断是否存在被保人
				insured.setName(recognizeeData.getString("name"));
				if (recognizeeData.getString("sex").equals("0")) {
					insured.setSex("男");
				} else {
					insured.setSex("女");
				}
				insured.setBirthday(insuredBirthday);
				insured.setAge(CommonUtil.getAge(insuredBirthday));
				insured.setIDType(recognizeeData.getString("idType"));
				insured.setIDNo(recognizeeData.getString("idNo"));
				insured.setAddress(recognizeeData.getString("address"));
				// Without "insuredRelationship" an update keeps the stored relation.
				if(recognizeeData.has("insuredRelationship")) {
					insured.setRelationToAppnt(recognizeeData.getString("insuredRelationship"));
				}
				if (recognizeeData.has("lvCode")) {
					if (recognizeeData.getString("lvCode") != null && !recognizeeData.getString("lvCode").equals("")) {
						insured.setLvCode(recognizeeData.getString("lvCode"));
					} else {
						insured.setLvCode("");
					}
				} else {
					insured.setLvCode("");
				}
				insured.update();
			} else {
				// A new insured gets a random InsuredNo; the contract id links it to the policy.
				insured.setInsuredNo(UUID.randomUUID().toString());
				insured.setName(recognizeeData.getString("name"));
				if (recognizeeData.getString("sex").equals("0")) {
					insured.setSex("男");
				} else {
					insured.setSex("女");
				}
				insured.setBirthday(insuredBirthday);
				insured.setAge(CommonUtil.getAge(insuredBirthday));
				insured.setIDType(recognizeeData.getString("idType"));
				insured.setIDNo(recognizeeData.getString("idNo"));
				insured.setAddress(recognizeeData.getString("address"));
				if(recognizeeData.has("insuredRelationship")) {
					insured.setRelationToAppnt(recognizeeData.getString("insuredRelationship"));
				}
				if (recognizeeData.has("lvCode")) {
					if (recognizeeData.getString("lvCode") != null && !recognizeeData.getString("lvCode").equals("")) {
						insured.setLvCode(recognizeeData.getString("lvCode"));
					} else {
						insured.setLvCode("");
					}
				} else {
					insured.setLvCode("");
				}
				insured.insert();
			}

		}
	}

    /**
     * JSON errors are only printed, so callers get no signal, and rows written before the failure
     * stay.
     */
    public static void saveData(JSONObject aScanResult, final String contid) {
		// 存入SQLite
		try {
			if (aScanResult.has("data")) {
				saveInnerData(contid, aScanResult.getJSONObject("data"));
			} else {
				saveInnerData(contid, aScanResult);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
    
}
