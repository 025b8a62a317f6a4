/*
 * Holds one organization row, with company code, organization code and name, filled from a
 * database Cursor by column name. equals and hashCode compare only these three strings, and clone
 * replaces the copy's extra with extra.clone() instead of keeping the same reference.
 */
package unnamed;

import android.database.Cursor;

import java.io.Serializable;

public class OrgRecord implements Record,Cloneable,Serializable {
	public  static  final  long serialVersionUID=1L;
		public String comCode;
		public String orgCode;
		public String orgName;
		/**
		 * Not part of equals or hashCode, so records that differ only here compare equal.
		 */
		public ErrorHandler extra=new ErrorHandler();
		public String getComCode() {
			return comCode;
		}
		public String getOrgCode() {
			return orgCode;
		}
		public String getOrgName() {
			return orgName;
		}
		@Override
		public Object clone() throws CloneNotSupportedException{
			OrgRecord m=(OrgRecord)super.clone();
			m.extra=(ErrorHandler)extra.clone();
			return m;
		}

	public void setComCode(String comCode) {
		this.comCode = comCode;
	}

	public void setOrgCode(String orgCode) {
		this.orgCode = orgCode;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null) return false;
		if (getClass() != o.getClass()) return false;

		OrgRecord that = (OrgRecord) o;

		// Fields may be null, as loadFromCursor leaves them for a NULL column; two nulls are equal.
		if (comCode == null ? that.getComCode() != null : !comCode.equals(that.getComCode())) return false;
		if (orgCode == null ? that.getOrgCode() != null : !orgCode.equals(that.getOrgCode())) return false;
		if (orgName == null ? that.getOrgName() != null : !orgName.equals(that.getOrgName())) return false;
		return true;
	}

	@Override
	public int hashCode() {
		// Combines the three fields with multiplier 31 and 0 for a null field, matching equals:
		// records with the same three strings, nulls included, get the same hash.
		int result = comCode == null ? 0 : comCode.hashCode();
		result = 31 * result + (orgCode == null ? 0 : orgCode.hashCode());
		result = 31 * result + (orgName == null ? 0 : orgName.hashCode());
		return result;
	}

	public void setOrgName(String orgName) {
		this.orgName = orgName;
	}

	/**
	 * Reads columns ComCode, OrgCode and OrgName, trimming non-null values and keeping null for a
	 * NULL column. Any exception while reading is swallowed and reported as false, and fields
	 * already assigned before it keep their new values.
	 */
	public boolean loadFromCursor(Cursor c,int n) {
		boolean loaded=false;
		try{
			if (c.getString(c.getColumnIndex("ComCode")) == null) {
				this.comCode = null;
			} else {
				this.comCode = c.getString(c.getColumnIndex("ComCode")).trim();
			}
			if (c.getString(c.getColumnIndex("OrgCode")) == null) {
				this.orgCode = null;
			} else {
				this.orgCode = c.getString(c.getColumnIndex("OrgCode")).trim();
			}
			if (c.getString(c.getColumnIndex("OrgName")) == null) {
				this.orgName = null;
			} else {
				this.orgName = c.getString(c.getColumnIndex("OrgName")).trim();
			}
			loaded=true;
		}catch(Exception ex){

		}
		return loaded;
	}
}
