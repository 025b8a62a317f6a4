/*
 * User profile record of twenty string fields plus an attributes object, filled from a database
 * cursor row or through setters. loadFromCursor reads each field by column name, trims it and
 * keeps nulls as null. equals compares all twenty strings with a null-safe helper, while hashCode
 * uses only userId, which keeps the two consistent. clone copies the strings by reference and
 * gives the copy its own clone of attributes.
 */
package unnamed;

import android.database.Cursor;

import java.io.Serializable;

public class UserInfo2 implements Record,Cloneable,Serializable{


	/**
	 * Fixed serialization id; changing it makes streams written with the old value unreadable as
	 * this class.
	 */
	public static final long serialVersionUID = 1L;
    /*
     * 编号
     */
    public String userId;

    /*
     * 用户名
     */
    public String name;

    /*
     * 密码
     */
    public String password;

    /*
     * 机构编码
     */
    public String comCode;
    /*
          * 机构代码
          */
    public String orgCode;
    /*
     * 业务员代码
     */
    public String agentCode;
    /*
	 * 性别
	 */
    public String sex;
    /*
     * 出生日期
     */
    public String birthday;
    /*
     * 证件号码
     */
    public String idNo;
    /*
     * 手机号码
     */
    public String phoneNo;
    /*
     * CCIA注册号
     */
    public String cciaNo;
    /*
     * I证年审日期
     */
    public String iSecDate;
    /*
     * I证编号
     */
    public String iSecNo;
    /*
     * 头像
     */
    public String headImg;
    /*
     * 生成日期
     */
    public String makeDate;

    /*
     * 生成时间
     */
    public String makeTime;

    /*
     * 修改日期
     */
    public String modifyDate;

    /*
     * 修改时间
     */
    public String modifyTime;

    /*
     * 状态
     */
    public String state;
    /**
     * channel is the last of the twenty string fields and, like the others, is read by
     * loadFromCursor and compared in equals.
     */
    public String channel;
    /**
     * Created per instance and replaced with a clone in clone, so a copy does not hold the
     * original's reference; it is not loaded from the cursor and takes no part in equals or
     * hashCode.
     */
    public ErrorHandler attributes = new ErrorHandler();

    /**
	 * @param idNo the idNo to set
	 */
	public void setIdNo(String idNo) {
		// These setters store the value untouched; unlike loadFromCursor they do not trim, so "
		// 01" set here and "01" loaded from a row make otherwise identical records unequal.
		this.idNo = idNo;
	}

	/**
	 * @param iSecDate the iSecDate to set
	 */
	public void setISecDate(String iSecDate) {
		this.iSecDate = iSecDate;
	}

	/**
	 * @param iSecNo the iSecNo to set
	 */
	public void setISecNo(String iSecNo) {
		this.iSecNo = iSecNo;
	}

	/**
	 * @param modifyTime the modifyTime to set
	 */
	public void setModifyTime(String modifyTime) {
		this.modifyTime = modifyTime;
	}

	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @param orgCode the orgCode to set
	 */
	public void setOrgCode(String orgCode) {
		this.orgCode = orgCode;
	}

	/**
	 * @param password the password to set
	 */
	public void setPassword(String password) {
		// The password is stored exactly as given; nothing here hashes or masks it.
		this.password = password;
	}

	/**
	 * @param phoneNo the phoneNo to set
	 */
	public void setPhoneNo(String phoneNo) {
		this.phoneNo = phoneNo;
	}

	/**
	 * @param sex the sex to set
	 */
	public void setSex(String sex) {
		this.sex = sex;
	}

	/**
	 * @param userId the userId to set
	 */
	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * Reads the row the cursor currently sits on, matching columns by name, and does not move the
	 * cursor itself; returns true only when every column read succeeds.
	 */
	public boolean loadFromCursor(Cursor cursor, int pos) {
        // Stays true unless an exception is caught; no other record of how far loading got is
        // kept.
        boolean loaded = true;
        try {
            // Each column is read twice, once for the null test and once to trim, so a null value
            // stays null instead of making trim throw. Example: "  A01 " is stored as "A01".
            if(cursor.getString(cursor.getColumnIndex("UserID")) == null) {
                this.userId = null;
            } else {
                this.userId = cursor.getString(cursor.getColumnIndex("UserID")).trim();
            }
            if(cursor.getString(cursor.getColumnIndex("Name")) == null) {
                this.name = null;
            } else {
                this.name = cursor.getString(cursor.getColumnIndex("Name")).trim();
            }
            if(cursor.getString(cursor.getColumnIndex("Password")) == null) {
                this.password = null;
            } else {
                this.password = cursor.getString(cursor.getColumnIndex("Password")).trim();
            }
            if(cursor.getString(cursor.getColumnIndex("ComCode")) == null) {
                this.comCode = null;
            } else {
                this.comCode = cursor.getString(cursor.getColumnIndex("ComCode")).trim();
            }
            if(cursor.getString(cursor.getColumnIndex("OrgCode")) == null) {
                this.orgCode = null;
            } else {
                this.orgCode = cursor.getString(cursor.getColumnIndex("OrgCode")).trim();
            }
            if(cursor.getString(cursor.getColumnIndex("AgentCode")) == null) {
                this.agentCode = null;
            } else {
                this.agentCode = cursor.getString(cursor.getColumnIndex("AgentCode")).trim();
            }
            if(cursor.getString(cursor.getColumnIndex("Sex")) == null) {
                this.sex = null;
            } else {
                this.sex = cursor.getString(cursor.getColumnIndex("Sex")).trim();
            }
            // The birthday field is read from the column spelled "Brithday"; the table's column
            // must carry that exact name.
            if(cursor.getString(cursor.getColumnIndex("Brithday")) == null) {
                this.birthday = null;
            } else {
                this.birthday = cursor.getString(cursor.getColumnIndex("Brithday")).trim();
            }
            if(cursor.getString(cursor.getColumnIndex("IDNo")) == null) {
                this.idNo = null;
            } else {
                this.idNo = cursor.getString(cursor.getColumnIndex("IDNo")).trim();
            }
            if(cursor.getString(cursor.getColumnIndex("PhoneNo")) == null) {
                this.phoneNo = null;
            } else {
                this.phoneNo = cursor.getString(cursor.getColumnIndex("PhoneNo")).trim();
            }
            if(cursor.getString(cursor.getColumnIndex("CCIANo")) == null) {
                this.cciaNo = null;
            } else {
                this.cciaNo = cursor.getString(cursor.getColumnIndex("CCIANo")).trim();
            }
            if(cursor.getString(cursor.getColumnIndex("ISECDate")) == null) {
                this.iSecDate = null;
            } else {
                this.iSecDate = cursor.getString(cursor.getColumnIndex("ISECDate")).trim();
            }
            if(cursor.getString(cursor.getColumnIndex("ISECNo")) == null) {
                this.iSecNo = null;
            } else {
                this.iSecNo = cursor.getString(cursor.getColumnIndex("ISECNo")).trim();
            }
            if(cursor.getString(cursor.getColumnIndex("HeadImg")) == null) {
                this.headImg = null;
            } else {
                this.headImg = cursor.getString(cursor.getColumnIndex("HeadImg")).trim();
            }
            if(cursor.getString(cursor.getColumnIndex("MakeDate")) == null) {
                this.makeDate = null;
            } else {
                this.makeDate = cursor.getString(cursor.getColumnIndex("MakeDate")).trim();
            }
            if(cursor.getString(cursor.getColumnIndex("MakeTime")) == null) {
                this.makeTime = null;
            } else {
                this.makeTime = cursor.getString(cursor.getColumnIndex("MakeTime")).trim();
            }
            if(cursor.getString(cursor.getColumnIndex("ModifyDate")) == null) {
                this.modifyDate = null;
            } else {
                this.modifyDate = cursor.getString(cursor.getColumnIndex("ModifyDate")).trim();
            }
            if(cursor.getString(cursor.getColumnIndex("ModifyTime")) == null) {
                this.modifyTime = null;
            } else {
                this.modifyTime = cursor.getString(cursor.getColumnIndex("ModifyTime")).trim();
            }
            if(cursor.getString(cursor.getColumnIndex("State")) == null) {
                this.state = null;
            } else {
                this.state = cursor.getString(cursor.getColumnIndex("State")).trim();
            }
            // channel is the last column read; a failure on any earlier column skips it along with
            // every column after the failing one.
            if(cursor.getString(cursor.getColumnIndex("Channel")) == null) {
                this.channel = null;
            } else {
                this.channel = cursor.getString(cursor.getColumnIndex("Channel")).trim();
            }
        } catch(Exception ex) {
            // Fields assigned before the failure keep their new values and later ones keep their
            // old values, so a false result can leave a mix of two rows.
            loaded = false;
        }
        return loaded;
    }


    /**
     * Getters return the stored field as is, null included; no defaults are substituted.
     */
    public String getAgentCode() {
        return this.agentCode;
    }

    public void setAgentCode(String agentCode) {
        this.agentCode = agentCode;
    }

    public String getBirthday() {
        return this.birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getCciaNo() {
        return this.cciaNo;
    }

    public void setCciaNo(String cciaNo) {
        this.cciaNo = cciaNo;
    }

  

    /**
     * super.clone copies every field by reference, which suits the immutable strings; attributes
     * is then replaced so the copy holds its own instance.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        UserInfo2 userInfo = (UserInfo2)super.clone();
        // The class implements Cloneable, so super.clone succeeds; any CloneNotSupportedException
        // still propagates to the caller.
        userInfo.attributes = (ErrorHandler)attributes.clone();
        return userInfo;
    }

    public String getComCode() {
        return this.comCode;
    }

    public void setComCode(String comCode) {
        this.comCode = comCode;
    }


    /**
     * Uses userId alone: records equal under equals share userId and so hash alike, while records
     * with the same userId but different names collide without being equal. A null userId hashes
     * to 0.
     */
    @Override
    public int hashCode() {
        return userId == null ? 0 : userId.hashCode();
    }

    /**
     * Compares all twenty string fields in declaration order and returns false at the first
     * difference; attributes is not compared.
     */
    @Override
    public boolean equals(Object object) {
        boolean isUserInfoEquals = true;
        if(this == object) {
            return true;
        }
        // A null argument is never equal, as the equals contract requires.
        if(object == null) {
            return false;
        }
        // Exact class comparison, so an instance of a subclass is never equal to a plain
        // UserInfo2, keeping equals symmetric.
        if(getClass() != object.getClass()) {
            return false;
        }
        final UserInfo2 objUserInfo = (UserInfo2)object;
        // userId is compared first, the same field hashCode uses, so records with different ids
        // fail at once.
        if(!eq(userId, objUserInfo.getUserId())) {
            return false;
        }
        if(!eq(this.name, objUserInfo.getName())) {
            return false;
        }
        if(!eq(this.password, objUserInfo.getPassword())) {
            return false;
        }
        if(!eq(this.comCode, objUserInfo.getComCode())) {
            return false;
        }
        if(!eq(this.orgCode, objUserInfo.getOrgCode())) {
            return false;
        }
        if(!eq(this.agentCode, objUserInfo.getAgentCode())) {
            return false;
        }
        if(!eq(this.sex, objUserInfo.getSex())) {
            return false;
        }
        if(!eq(this.birthday, objUserInfo.getBirthday())) {
            return false;
        }
        if(!eq(this.idNo, objUserInfo.getIdNo())) {
            return false;
        }
        if(!eq(this.phoneNo, objUserInfo.getPhoneNo())) {
            return false;
        }
        if(!eq(this.cciaNo, objUserInfo.getCciaNo())) {
            return false;
        }
        if(!eq(this.iSecDate, objUserInfo.getISecDate())) {
            return false;
        }
        if(!eq(this.iSecNo, objUserInfo.getISecNo())) {
            return false;
        }
        if(!eq(headImg, objUserInfo.getHeadImg())) {
            return false;
        }
        if(!eq(makeDate, objUserInfo.getMakeDate())) {
            return false;
        }
        if(!eq(this.makeTime, objUserInfo.getMakeTime())) {
            return false;
        }
        if(!eq(this.modifyDate, objUserInfo.getModifyDate())) {
            return false;
        }
        if(!eq(this.modifyTime, objUserInfo.getModifyTime())) {
            return false;
        }
        if(!eq(state, objUserInfo.getState())) {
            return false;
        }
        if(!eq(channel, objUserInfo.getChannel())) {
            return false;
        }
        // Reached only when every field matched; the flag is never changed from true.
        return isUserInfoEquals;
    }

    /**
     * Null-safe string equality: null equals only null, otherwise String.equals decides.
     */
    private static boolean eq(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    public String getHeadImg() {
        return headImg;
    }

    public void setHeadImg(String headImg) {
        this.headImg = headImg;
    }
    
    

    public String getIdNo() {
		return idNo;
	}

    public String getISecDate() {
        return iSecDate;
    }

    public String getISecNo() {
        return iSecNo;
    }

    public String getMakeDate() {
        return makeDate;
    }

    public String getMakeTime() {
        return makeTime;
    }

    public String getModifyDate() {
        return modifyDate;
    }

    public String getModifyTime() {
        return modifyTime;
    }

    public String getName() {
        return name;
    }

    public String getOrgCode() {
        return orgCode;
    }

    public String getPassword() {
        return password;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public String getSex() {
        return sex;
    }

    /**
     * state, makeDate, makeTime and modifyDate have getters but no setters; they change only
     * through loadFromCursor or direct field writes.
     */
    public String getState() {
        return state;
    }

    public String getUserId() {
        return userId;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

}
