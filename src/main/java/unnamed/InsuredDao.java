/*
 * Reads and writes rows of the LSInsured SQLite table through an object shaped like InsuredRow.
 * queryInsuredList runs caller-supplied SQL and turns each result row into a new InsuredRow; find
 * filters by this object's own ContNo and InsuredNo; insert and update build one statement from
 * this object's getters, passing each value through escape and, for most columns, writing an empty
 * literal where the value is null or the text "null". The query methods fetch the database from
 * dbHelper again while connected is false, and insert and update always do. An exception in the
 * main work of any method becomes an ErrorReporter tagged LSInsuredDB, goes to errorHandler, and
 * turns into a null or false result.
 */
package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public class InsuredDao extends InsuredRow{

	/**
	 * Read by queryInsuredList and find: while it is false they fetch database from dbHelper again
	 * before querying. Both constructors set it to false.
	 */
	public boolean connected = false;

	/**
	 * Helper bound to the LSInsured name, created inside the initializer of database below. When
	 * insert or update fails, its logger is attached to errorHandler.
	 */
	public DbHelper2 dbHelper;
	/**
	 * Shared target for failure reports from every method; each report carries only the
	 * LSInsuredDB tag.
	 */
	public ErrorHandler errorHandler = new ErrorHandler();
	/**
	 * Field initializers run in declaration order before any constructor body, so this one
	 * assignment creates dbHelper and opens the first database handle for every instance. The
	 * methods later replace the handle from the same helper.
	 */
	public SQLiteDatabase database = (dbHelper = new DbHelper2("LSInsured")).getDatabase();


	/**
	 * By the time this body runs, the field initializers have already created dbHelper and
	 * database.
	 */
	public InsuredDao(Context context) {
		this.connected = false;
	}

	public InsuredDao() {
		this.connected = false;
	}

	// Doubles single quotes so the value can sit inside a SQL string literal
	private static String escape(Object value) {
		// Example: a'b becomes a''b, which SQLite reads back as a'b inside quotes. A null argument
		// reaches String.valueOf(Object) and yields the four-letter text null.
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * Runs sql exactly as given and returns one InsuredRow per result row, in cursor order. The
	 * query must return every column read below under these exact names, because each is looked up
	 * by name. The result is an empty set when the cursor is null or has no rows, and null when
	 * anything throws, so callers can tell no rows apart from failure.
	 */
	public InsuredResultSet queryInsuredList(String sql) {
		InsuredResultSet tReturn = new InsuredResultSet();
		
		// Refresh the handle from dbHelper unless a caller has marked this object as connected.
		if(this.connected == false){
			database = dbHelper.getDatabase();
		}

		Cursor cursor;

		try {
			cursor = database.rawQuery(sql, null);

			if (cursor != null) {
				// Rows are read only when there is at least one. The cursor starts before the
				// first row, so the first moveToNext lands on row 0, and the loop stops after the
				// last row.
				if (cursor.getCount() > 0) {

					while (cursor.moveToNext()) {
						// Each row gets its own InsuredRow. Every column, including Age, Stature
						// and Salary, is read with getString, so numeric columns arrive as text.
						InsuredRow tInsuredRow = new InsuredRow();
						tInsuredRow.setGrpContNo(cursor.getString(cursor
								.getColumnIndex("GrpContNo")));
						tInsuredRow.setContNo(cursor.getString(cursor
								.getColumnIndex("ContNo")));
						tInsuredRow.setInsuredNo(cursor.getString(cursor
								.getColumnIndex("InsuredNo")));
						tInsuredRow.setPrtNo(cursor.getString(cursor
								.getColumnIndex("PrtNo")));
						tInsuredRow.setAppntNo(cursor.getString(cursor
								.getColumnIndex("AppntNo")));
						tInsuredRow.setManageCom(cursor.getString(cursor
								.getColumnIndex("ManageCom")));
						tInsuredRow.setExecuteCom(cursor.getString(cursor
								.getColumnIndex("ExecuteCom")));
						tInsuredRow.setFamilyID(cursor.getString(cursor
								.getColumnIndex("FamilyID")));
						tInsuredRow.setRelationToMainInsured(cursor.getString(cursor
								.getColumnIndex("RelationToMainInsured")));
						tInsuredRow.setRelationToAppnt(cursor.getString(cursor
								.getColumnIndex("RelationToAppnt")));
						tInsuredRow.setAddressNo(cursor.getString(cursor
								.getColumnIndex("AddressNo")));
						tInsuredRow.setSequenceNo(cursor.getString(cursor
								.getColumnIndex("SequenceNo")));
						tInsuredRow.setName(cursor.getString(cursor
								.getColumnIndex("Name")));
						tInsuredRow.setAppellation(cursor.getString(cursor
								.getColumnIndex("Appellation")));
						tInsuredRow.setSex(cursor.getString(cursor
								.getColumnIndex("Sex")));
						tInsuredRow.setBirthday(cursor.getString(cursor
								.getColumnIndex("Birthday")));
						tInsuredRow.setAge(cursor.getString(cursor
								.getColumnIndex("Age")));
						tInsuredRow.setIDType(cursor.getString(cursor
								.getColumnIndex("IDType")));
						tInsuredRow.setIDNo(cursor.getString(cursor
								.getColumnIndex("IDNo")));
						tInsuredRow.setNativePlace(cursor.getString(cursor
								.getColumnIndex("NativePlace")));
						tInsuredRow.setNationality(cursor.getString(cursor
								.getColumnIndex("Nationality")));
						tInsuredRow.setRgtAddress(cursor.getString(cursor
								.getColumnIndex("RgtAddress")));
						tInsuredRow.setMarriage(cursor.getString(cursor
								.getColumnIndex("Marriage")));
						tInsuredRow.setMarriageDate(cursor.getString(cursor
								.getColumnIndex("MarriageDate")));
						tInsuredRow.setHealth(cursor.getString(cursor
								.getColumnIndex("Health")));
						tInsuredRow.setStature(cursor.getString(cursor
								.getColumnIndex("Stature")));
						tInsuredRow.setAvoirdupois(cursor.getString(cursor
								.getColumnIndex("Avoirdupois")));
						tInsuredRow.setDegree(cursor.getString(cursor
								.getColumnIndex("Degree")));
						tInsuredRow.setCreditGrade(cursor.getString(cursor
								.getColumnIndex("CreditGrade")));
						tInsuredRow.setBankCode(cursor.getString(cursor
								.getColumnIndex("BankCode")));
						tInsuredRow.setBankAccNo(cursor.getString(cursor
								.getColumnIndex("BankAccNo")));
						tInsuredRow.setAccName(cursor.getString(cursor
								.getColumnIndex("AccName")));
						tInsuredRow.setJoinCompanyDate(cursor.getString(cursor
								.getColumnIndex("JoinCompanyDate")));
						tInsuredRow.setStartWorkDate(cursor.getString(cursor
								.getColumnIndex("StartWorkDate")));
						tInsuredRow.setPosition(cursor.getString(cursor
								.getColumnIndex("Position")));
						tInsuredRow.setSalary(cursor.getString(cursor
								.getColumnIndex("Salary")));
						tInsuredRow.setOccupationType(cursor.getString(cursor
								.getColumnIndex("OccupationType")));
						tInsuredRow.setOccupationCode(cursor.getString(cursor
								.getColumnIndex("OccupationCode")));
						tInsuredRow.setWorkType(cursor.getString(cursor
								.getColumnIndex("WorkType")));
						tInsuredRow.setPluralityType(cursor.getString(cursor
								.getColumnIndex("PluralityType")));
						tInsuredRow.setSmokeFlag(cursor.getString(cursor
								.getColumnIndex("SmokeFlag")));
						tInsuredRow.setContPlanCode(cursor.getString(cursor
								.getColumnIndex("ContPlanCode")));
						tInsuredRow.setOperator(cursor.getString(cursor
								.getColumnIndex("Operator")));
						tInsuredRow.setMakeDate(cursor.getString(cursor
								.getColumnIndex("MakeDate")));
						tInsuredRow.setMakeTime(cursor.getString(cursor
								.getColumnIndex("MakeTime")));
						tInsuredRow.setModifyDate(cursor.getString(cursor
								.getColumnIndex("ModifyDate")));
						tInsuredRow.setModifyTime(cursor.getString(cursor
								.getColumnIndex("ModifyTime")));
						tReturn.add(tInsuredRow);
					}
					cursor.close();
				}
			}
		} catch (Exception ex) {
			// On failure, report under the LSInsuredDB tag and return null rather than a partial
			// set, so any rows already collected are discarded.
			ErrorReporter tErrorMsg = new ErrorReporter();
			tErrorMsg.objectTag = "LSInsuredDB";
			ex.toString();
			this.errorHandler.handle(tErrorMsg);
			return null;
		}

		return tReturn;
	}
	
	/**
	 * Looks up LSInsured by this object's ContNo and InsuredNo. It returns true when at least one
	 * row matches, and false when none match or the query throws. A key that is null or the text
	 * "null" is left out of the filter, so with both missing every row matches.
	 */
	public boolean find() {
		
		if(this.connected == false){
			this.database = this.dbHelper.getDatabase();
		}
		
		Cursor cursor;
		
		try {
			StringBuffer tSql = new StringBuffer();
			// Starts the selection with 1=1 so every condition can be appended as " and ..."
			// without tracking whether it is the first. Example: ContNo C1 with InsuredNo missing
			// gives 1=1 and  ContNo ='C1' followed by a blank.
			tSql.append("1=1");
			if (this.getContNo() != null && !this.getContNo().equals("null")) {
				tSql.append(" and  ContNo ='" + escape(this.getContNo()) + "'");
			} else {
				// The blank keeps the clause well formed while dropping this condition.
				tSql.append(" ");
			}
			if (this.getInsuredNo() != null && !this.getInsuredNo().equals("null")) {
				tSql.append(" and  InsuredNo ='" + escape(this.getInsuredNo()) + "'");
			} else {
				tSql.append(" ");
			}
			
			// Passing null for the columns selects every column. The built string is the selection
			// with no bound arguments, and query adds the WHERE keyword itself.
			cursor = this.database.query(" LSInsured", null, tSql.toString(), null,
					null, null, null);
			// No match: the cursor is closed here and false is returned before any row is read.
			if (cursor.getCount() == 0) {
				cursor.close();
				return false;
			}
			// Only the first matching row is read, even when several match; readRow receives the
			// cursor positioned on that row.
			if (cursor.moveToNext()) {
				// A false from readRow is reported through errorHandler, but find still goes on to
				// return true.
				if (!readRow(cursor, 1)) {
					ErrorReporter tErrorMsg = new ErrorReporter();
					tErrorMsg.objectTag = "LSInsuredDB";
					this.errorHandler.handle(tErrorMsg);
				}
			}
			

		} catch (Exception ex) {
			ErrorReporter tErrorMsg = new ErrorReporter();
			tErrorMsg.objectTag = "LSInsuredDB";
			ex.toString();
			this.errorHandler.handle(tErrorMsg);
			return false;

		}

		// The cursor is closed after reading. A failure while closing is ignored and does not
		// change the result.
		try {
			cursor.close();
		} catch (Exception ex) {
			
		}

		return true;
	}

	/**
	 * Insertiert einen Datensatz in der Datenbank
	 */
	public boolean insert() {
		
		// Unlike the query methods, insert always fetches the handle again, whatever connected
		// says.
		this.database = this.dbHelper.getDatabase();
		
		try {
			StringBuffer tSql = new StringBuffer();
			// Values are positional: the 47 names here are matched one by one with the values
			// appended below in the same order. A column that is added or moved must change both
			// places.
			tSql.append("INSERT INTO  LSInsured"
					+ " (GrpContNo,ContNo,InsuredNo,PrtNo,AppntNo,ManageCom,ExecuteCom,FamilyID,RelationToMainInsured,RelationToAppnt,AddressNo,SequenceNo,Name,Appellation,Sex,Birthday,Age,IDType,IDNo,NativePlace,Nationality,RgtAddress,Marriage,MarriageDate,Health,Stature,Avoirdupois,Degree,CreditGrade,BankCode,BankAccNo,AccName,JoinCompanyDate,StartWorkDate,Position,Salary,OccupationType,OccupationCode,WorkType,PluralityType,SmokeFlag,ContPlanCode,Operator,MakeDate,MakeTime,ModifyDate,ModifyTime) values (");
			// The first value carries no leading comma, and every later one starts with one.
			// Example: GrpContNo G1 appends 'G1', while null or the text null appends two quotes,
			// which stores an empty string rather than SQL NULL.
			if (this.getGrpContNo() != null && !this.getGrpContNo().equals("null")) {
				tSql.append(" '" + escape(this.getGrpContNo()) + "' ");
			} else {
				tSql.append(" ''");
			}
			if (this.getContNo() != null && !this.getContNo().equals("null")) {
				tSql.append(",'" + escape(this.getContNo()) + "' ");
			} else {
				tSql.append(",''");
			}
			if (this.getInsuredNo() != null && !this.getInsuredNo().equals("null")) {
				tSql.append(",'" + escape(this.getInsuredNo()) + "' ");
			} else {
				tSql.append(",''");
			}
			if (this.getPrtNo() != null && !this.getPrtNo().equals("null")) {
				tSql.append(",'" + escape(this.getPrtNo()) + "' ");
			} else {
				tSql.append(",''");
			}
			if (this.getAppntNo() != null && !this.getAppntNo().equals("null")) {
				tSql.append(",'" + escape(this.getAppntNo()) + "' ");
			} else {
				tSql.append(",''");
			}
			if (this.getManageCom() != null && !this.getManageCom().equals("null")) {
				tSql.append(",'" + escape(this.getManageCom()) + "' ");
			} else {
				tSql.append(",''");
			}
			if (this.getExecuteCom() != null && !this.getExecuteCom().equals("null")) {
				tSql.append(",'" + escape(this.getExecuteCom()) + "' ");
			} else {
				tSql.append(",''");
			}
			if (this.getFamilyID() != null && !this.getFamilyID().equals("null")) {
				tSql.append(",'" + escape(this.getFamilyID()) + "' ");
			} else {
				tSql.append(",''");
			}
			if (this.getRelationToMainInsured() != null && !this.getRelationToMainInsured().equals("null")) {
				tSql.append(",'" + escape(this.getRelationToMainInsured()) + "' ");
			} else {
				tSql.append(",''");
			}
			if (this.getRelationToAppnt() != null && !this.getRelationToAppnt().equals("null")) {
				tSql.append(",'" + escape(this.getRelationToAppnt()) + "' ");
			} else {
				tSql.append(",''");
			}
			if (this.getAddressNo() != null && !this.getAddressNo().equals("null")) {
				tSql.append(",'" + escape(this.getAddressNo()) + "' ");
			} else {
				tSql.append(",''");
			}
			if (this.getSequenceNo() != null && !this.getSequenceNo().equals("null")) {
				tSql.append(",'" + escape(this.getSequenceNo()) + "' ");
			} else {
				tSql.append(",''");
			}
			if (this.getName() != null && !this.getName().equals("null")) {
				tSql.append(",'" + escape(this.getName()) + "' ");
			} else {
				tSql.append(",''");
			}
			if (this.getAppellation() != null && !this.getAppellation().equals("null")) {
				tSql.append(",'" + escape(this.getAppellation()) + "' ");
			} else {
				tSql.append(",''");
			}
			if (this.getSex() != null && !this.getSex().equals("null")) {
				tSql.append(",'" + escape(this.getSex()) + "' ");
			} else {
				tSql.append(",''");
			}
			if (this.getBirthday() != null && !this.getBirthday().equals("null")) {
				tSql.append(",'" + escape(this.getBirthday()) + "' ");
			} else {
				tSql.append(",''");
			}
			// Age is quoted without the null check used for the other columns, so it is stored as
			// whatever text String.valueOf gives. The same holds for Stature, Avoirdupois and
			// Salary below.
			tSql.append(",'" + escape(this.getAge()) + "' ");
			if (this.getIDType() != null && !this.getIDType().equals("null")) {
				tSql.append(",'" + escape(this.getIDType()) + "' ");
			} else {
				tSql.append(",''");
			}
			if (this.getIDNo() != null && !this.getIDNo().equals("null")) {
				tSql.append(",'" + escape(this.getIDNo()) + "' ");
			} else {
				tSql.append(",''");
			}
			if (this.getNativePlace() != null && !this.getNativePlace().equals("null")) {
				tSql.append(",'" + escape(this.getNativePlace()) + "' ");
			} else {
				tSql.append(",''");
			}
			if (this.getNationality() != null && !this.getNationality().equals("null")) {
				tSql.append(",'" + escape(this.getNationality()) + "' ");
			} else {
				tSql.append(",''");
			}
			if (this.getRgtAddress() != null && !this.getRgtAddress().equals("null")) {
				tSql.append(",'" + escape(this.getRgtAddress()) + "' ");
			} else {
				tSql.append(",''");
			}
			if (this.getMarriage() != null && !this.getMarriage().equals("null")) {
				tSql.append(",'" + escape(this.getMarriage()) + "' ");
			} else {
				tSql.append(",''");
			}
			if (this.getMarriageDate() != null && !this.getMarriageDate().equals("null")) {
				tSql.append(",'" + escape(this.getMarriageDate()) + "' ");
			} else {
				tSql.append(",''");
			}
			if (this.getHealth() != null && !this.getHealth().equals("null")) {
				tSql.append(",'" + escape(this.getHealth()) + "' ");
			} else {
				tSql.append(",''");
			}
			tSql.append(",'" + escape(this.getStature()) + "' ");
			tSql.append(",'" + escape(this.getAvoirdupois()) + "' ");
			if (this.getDegree() != null && !this.getDegree().equals("null")) {
				tSql.append(",'" + escape(this.getDegree()) + "' ");
			} else {
				tSql.append(",''");
			}
			if (this.getCreditGrade() != null && !this.getCreditGrade().equals("null")) {
				tSql.append(",'" + escape(this.getCreditGrade()) + "' ");
			} else {
				tSql.append(",''");
			}
			if (this.getBankCode() != null && !this.getBankCode().equals("null")) {
				tSql.append(",'" + escape(this.getBankCode()) + "' ");
			} else {
				tSql.append(",''");
			}
			if (this.getBankAccNo() != null && !this.getBankAccNo().equals("null")) {
				tSql.append(",'" + escape(this.getBankAccNo()) + "' ");
			} else {
				tSql.append(",''");
			}
			if (this.getAccName() != null && !this.getAccName().equals("null")) {
				tSql.append(",'" + escape(this.getAccName()) + "' ");
			} else {
				tSql.append(",''");
			}
			if (this.getJoinCompanyDate() != null && !this.getJoinCompanyDate().equals("null")) {
				tSql.append(",'" + escape(this.getJoinCompanyDate()) + "' ");
			} else {
				tSql.append(",''");
			}
			if (this.getStartWorkDate() != null && !this.getStartWorkDate().equals("null")) {
				tSql.append(",'" + escape(this.getStartWorkDate()) + "' ");
			} else {
				tSql.append(",''");
			}
			if (this.getPosition() != null && !this.getPosition().equals("null")) {
				tSql.append(",'" + escape(this.getPosition()) + "' ");
			} else {
				tSql.append(",''");
			}
			tSql.append(",'" + escape(this.getSalary()) + "' ");
			if (this.getOccupationType() != null && !this.getOccupationType().equals("null")) {
				tSql.append(",'" + escape(this.getOccupationType()) + "' ");
			} else {
				tSql.append(",''");
			}
			if (this.getOccupationCode() != null && !this.getOccupationCode().equals("null")) {
				tSql.append(",'" + escape(this.getOccupationCode()) + "' ");
			} else {
				tSql.append(",''");
			}
			if (this.getWorkType() != null && !this.getWorkType().equals("null")) {
				tSql.append(",'" + escape(this.getWorkType()) + "' ");
			} else {
				tSql.append(",''");
			}
			if (this.getPluralityType() != null && !this.getPluralityType().equals("null")) {
				tSql.append(",'" + escape(this.getPluralityType()) + "' ");
			} else {
				tSql.append(",''");
			}
			if (this.getSmokeFlag() != null && !this.getSmokeFlag().equals("null")) {
				tSql.append(",'" + escape(this.getSmokeFlag()) + "' ");
			} else {
				tSql.append(",''");
			}
			if (this.getContPlanCode() != null && !this.getContPlanCode().equals("null")) {
				tSql.append(",'" + escape(this.getContPlanCode()) + "' ");
			} else {
				tSql.append(",''");
			}
			if (this.getOperator() != null && !this.getOperator().equals("null")) {
				tSql.append(",'" + escape(this.getOperator()) + "' ");
			} else {
				tSql.append(",''");
			}
			if (this.getMakeDate() != null && !this.getMakeDate().equals("null")) {
				tSql.append(",'" + escape(this.getMakeDate()) + "' ");
			} else {
				tSql.append(",''");
			}
			if (this.getMakeTime() != null && !this.getMakeTime().equals("null")) {
				tSql.append(",'" + escape(this.getMakeTime()) + "' ");
			} else {
				tSql.append(",''");
			}
			if (this.getModifyDate() != null && !this.getModifyDate().equals("null")) {
				tSql.append(",'" + escape(this.getModifyDate()) + "' ");
			} else {
				tSql.append(",''");
			}
			if (this.getModifyTime() != null && !this.getModifyTime().equals("null")) {
				tSql.append(",'" + escape(this.getModifyTime()) + "' ");
			} else {
				tSql.append(",''");
			}
			
			// Closes the values list that follows the column names.
			tSql = tSql.append(")");
			// execSQL runs the single statement and returns nothing; a constraint or syntax
			// failure surfaces as an exception caught below.
			this.database.execSQL(tSql.toString());

		} catch (Exception ex) {
			// Only insert and update attach dbHelper's logger to errorHandler before reporting.
			this.errorHandler.attach(this.dbHelper.logger);
			ErrorReporter tErrorMsg = new ErrorReporter();
			tErrorMsg.objectTag = "LSInsuredDB";
			ex.toString();
			this.errorHandler.handle(tErrorMsg);
			return false;
		}

		return true;
	}

	/**
	 * Updated einen Datensatz in der Datenbank
	 */
	public boolean update() {
		
		
		
		// Rewrites every LSInsured column except MakeDate from this object's getters, on rows
		// whose ContNo equals this object's ContNo; ContNo itself is set to the value it is
		// matched on. Like insert, update always fetches the handle again.
		this.database = this.dbHelper.getDatabase();
		
		try {
			StringBuffer tSql = new StringBuffer();
			
			tSql.append("UPDATE LSInsured SET  ");
			// Each assignment appends the column name and an opening quote first. Then either the
			// value and a closing quote follow, or only the closing quote, so null or the text
			// null sets the column to an empty string. Example: GrpContNo G1 gives GrpContNo =
			// 'G1', and null gives GrpContNo = '' ,.
			tSql.append("GrpContNo = '");
			if (this.getGrpContNo() != null && !this.getGrpContNo().equals("null")) {
				tSql.append(escape(this.getGrpContNo()) + "',");
			} else {
				tSql.append("' ,");
			}
			tSql.append("ContNo = '");
			if (this.getContNo() != null && !this.getContNo().equals("null")) {
				tSql.append(escape(this.getContNo()) + "',");
			} else {
				tSql.append("' ,");
			}
			tSql.append("InsuredNo = '");
			if (this.getInsuredNo() != null && !this.getInsuredNo().equals("null")) {
				tSql.append(escape(this.getInsuredNo()) + "',");
			} else {
				tSql.append("' ,");
			}
			tSql.append("PrtNo = '");
			if (this.getPrtNo() != null && !this.getPrtNo().equals("null")) {
				tSql.append(escape(this.getPrtNo()) + "',");
			} else {
				tSql.append("' ,");
			}
			tSql.append("AppntNo = '");
			if (this.getAppntNo() != null && !this.getAppntNo().equals("null")) {
				tSql.append(escape(this.getAppntNo()) + "',");
			} else {
				tSql.append("' ,");
			}
			tSql.append("ManageCom = '");
			if (this.getManageCom() != null && !this.getManageCom().equals("null")) {
				tSql.append(escape(this.getManageCom()) + "',");
			} else {
				tSql.append("' ,");
			}
			tSql.append("ExecuteCom = '");
			if (this.getExecuteCom() != null && !this.getExecuteCom().equals("null")) {
				tSql.append(escape(this.getExecuteCom()) + "',");
			} else {
				tSql.append("' ,");
			}
			tSql.append("FamilyID = '");
			if (this.getFamilyID() != null && !this.getFamilyID().equals("null")) {
				tSql.append(escape(this.getFamilyID()) + "',");
			} else {
				tSql.append("' ,");
			}
			tSql.append("RelationToMainInsured = '");
			if (this.getRelationToMainInsured() != null && !this.getRelationToMainInsured().equals("null")) {
				tSql.append(escape(this.getRelationToMainInsured()) + "',");
			} else {
				tSql.append("' ,");
			}
			tSql.append("RelationToAppnt = '");
			if (this.getRelationToAppnt() != null && !this.getRelationToAppnt().equals("null")) {
				tSql.append(escape(this.getRelationToAppnt()) + "',");
			} else {
				tSql.append("',");
			}
			tSql.append("AddressNo = '");
			if (this.getAddressNo() != null && !this.getAddressNo().equals("null")) {
				tSql.append(escape(this.getAddressNo()) + "',");
			} else {
				tSql.append("' ,");
			}
			tSql.append("SequenceNo = '");
			if (this.getSequenceNo() != null && !this.getSequenceNo().equals("null")) {
				tSql.append(escape(this.getSequenceNo()) + "',");
			} else {
				tSql.append("' ,");
			}
			tSql.append("Name = '");
			if (this.getName() != null && !this.getName().equals("null")) {
				tSql.append(escape(this.getName()) + "',");
			} else {
				tSql.append("' ,");
			}
			tSql.append("Appellation = '");
			if (this.getAppellation() != null && !this.getAppellation().equals("null")) {
				tSql.append(escape(this.getAppellation()) + "',");
			} else {
				tSql.append("' ,");
			}
			tSql.append("Sex = '");
			if (this.getSex() != null && !this.getSex().equals("null")) {
				tSql.append(escape(this.getSex()) + "',");
			} else {
				tSql.append("' ,");
			}
			// Age, like Stature, Avoirdupois and Salary below, is written without the null check,
			// so it stores whatever String.valueOf yields. Order inside SET does not matter, so
			// Age may come before Birthday.
			tSql.append("Age = '");
			tSql.append(escape(this.getAge()) + "',");
			tSql.append("Birthday= '");
			if (this.getBirthday() != null && !this.getBirthday().equals("null")) {
				tSql.append(escape(this.getBirthday()) + "',");
			} else {
				tSql.append("',");
			}
			tSql.append("IDType = '");
			if (this.getIDType() != null && !this.getIDType().equals("null")) {
				tSql.append(escape(this.getIDType()) + "',");
			} else {
				tSql.append("' ,");
			}
			tSql.append("IDNo = '");
			if (this.getIDNo() != null && !this.getIDNo().equals("null")) {
				tSql.append(escape(this.getIDNo()) + "',");
			} else {
				tSql.append("' ,");
			}
			tSql.append("NativePlace = '");
			if (this.getNativePlace() != null && !this.getNativePlace().equals("null")) {
				tSql.append(escape(this.getNativePlace()) + "',");
			} else {
				tSql.append("' ,");
			}
			tSql.append("Nationality = '");
			if (this.getNationality() != null && !this.getNationality().equals("null")) {
				tSql.append(escape(this.getNationality()) + "',");
			} else {
				tSql.append("' ,");
			}
			tSql.append("RgtAddress = '");
			if (this.getRgtAddress() != null && !this.getRgtAddress().equals("null")) {
				tSql.append(escape(this.getRgtAddress()) + "',");
			} else {
				tSql.append("' ,");
			}
			tSql.append("Marriage = '");
			if (this.getMarriage() != null && !this.getMarriage().equals("null")) {
				tSql.append(escape(this.getMarriage()) + "',");
			} else {
				tSql.append("' ,");
			}
			tSql.append("MarriageDate = '");
			if (this.getMarriageDate() != null && !this.getMarriageDate().equals("null")) {
				tSql.append(escape(this.getMarriageDate()) + "',");
			} else {
				tSql.append("' ,");
			}
			tSql.append("Health = '");
			if (this.getHealth() != null && !this.getHealth().equals("null")) {
				tSql.append(escape(this.getHealth()) + "',");
			} else {
				tSql.append("' ,");
			}
			tSql.append("Stature = '" + escape(this.getStature()) + "',");
			tSql.append("Avoirdupois = '" + escape(this.getAvoirdupois()) + "',");
			tSql.append("Degree = '");
			if (this.getDegree() != null && !this.getDegree().equals("null")) {
				tSql.append(escape(this.getDegree()) + "',");
			} else {
				tSql.append("' ,");
			}
			tSql.append("CreditGrade = '");
			if (this.getCreditGrade() != null && !this.getCreditGrade().equals("null")) {
				tSql.append(escape(this.getCreditGrade()) + "',");
			} else {
				tSql.append("' ,");
			}
			tSql.append("BankCode = '");
			if (this.getBankCode() != null && !this.getBankCode().equals("null")) {
				tSql.append(escape(this.getBankCode()) + "',");
			} else {
				tSql.append("' ,");
			}
			tSql.append("BankAccNo = '");
			if (this.getBankAccNo() != null && !this.getBankAccNo().equals("null")) {
				tSql.append(escape(this.getBankAccNo()) + "',");
			} else {
				tSql.append("' ,");
			}
			tSql.append("AccName = '");
			if (this.getAccName() != null && !this.getAccName().equals("null")) {
				tSql.append(escape(this.getAccName()) + "',");
			} else {
				tSql.append("' ,");
			}
			tSql.append("JoinCompanyDate = '");
			if (this.getJoinCompanyDate() != null && !this.getJoinCompanyDate().equals("null")) {
				tSql.append(escape(this.getJoinCompanyDate()) + "',");
			} else {
				tSql.append("' ,");
			}
			tSql.append("StartWorkDate = '");
			if (this.getStartWorkDate() != null && !this.getStartWorkDate().equals("null")) {
				tSql.append(escape(this.getStartWorkDate()) + "',");
			} else {
				tSql.append("' ,");
			}
			tSql.append("Position = '");
			if (this.getPosition() != null && !this.getPosition().equals("null")) {
				tSql.append(escape(this.getPosition()) + "',");
			} else {
				tSql.append("' ,");
			}
			tSql.append("Salary = '" + escape(this.getSalary()) + "',");
			tSql.append("OccupationType = '");
			if (this.getOccupationType() != null && !this.getOccupationType().equals("null")) {
				tSql.append(escape(this.getOccupationType()) + "',");
			} else {
				tSql.append("' ,");
			}
			tSql.append("OccupationCode = '");
			if (this.getOccupationCode() != null && !this.getOccupationCode().equals("null")) {
				tSql.append(escape(this.getOccupationCode()) + "',");
			} else {
				tSql.append("' ,");
			}
			tSql.append("WorkType = '");
			if (this.getWorkType() != null && !this.getWorkType().equals("null")) {
				tSql.append(escape(this.getWorkType()) + "',");
			} else {
				tSql.append("' ,");
			}
			tSql.append("PluralityType = '");
			if (this.getPluralityType() != null && !this.getPluralityType().equals("null")) {
				tSql.append(escape(this.getPluralityType()) + "',");
			} else {
				tSql.append("' ,");
			}
			tSql.append("SmokeFlag = '");
			if (this.getSmokeFlag() != null && !this.getSmokeFlag().equals("null")) {
				tSql.append(escape(this.getSmokeFlag()) + "',");
			} else {
				tSql.append("' ,");
			}
			tSql.append("ContPlanCode = '");
			if (this.getContPlanCode() != null && !this.getContPlanCode().equals("null")) {
				tSql.append(escape(this.getContPlanCode()) + "',");
			} else {
				tSql.append("' ,");
			}
			tSql.append("Operator = '");
			if (this.getOperator() != null && !this.getOperator().equals("null")) {
				tSql.append(escape(this.getOperator()) + "',");
			} else {
				tSql.append("' ,");
			}
			// MakeDate is checked but not written by the update
			if (this.getMakeDate() != null) {
				this.getMakeDate().equals("null");
			}
			tSql.append("MakeTime = '");
			if (this.getMakeTime() != null && !this.getMakeTime().equals("null")) {
				tSql.append(escape(this.getMakeTime()) + "',");
			} else {
				tSql.append("' ,");
			}
			tSql.append("ModifyDate = '");
			if (this.getModifyDate() != null && !this.getModifyDate().equals("null")) {
				tSql.append(escape(this.getModifyDate()) + "',");
			} else {
				tSql.append("' ,");
			}
			// ModifyTime is the last assignment and ends with a blank instead of a comma, so the
			// SET list closes cleanly before the where clause.
			tSql.append("ModifyTime = '");
			if (this.getModifyTime() != null && !this.getModifyTime().equals("null")) {
				tSql.append(escape(this.getModifyTime()) + "' ");
			} else {
				tSql.append("' ");
			}

			// As in find, 1=1 lets the condition below be appended with " and".
			tSql.append(" where 1=1 ");
			// A ContNo is required. Without it the statement would end in where 1=1 and rewrite
			// every row, so the method returns false before executing anything. This early return
			// sends no report to errorHandler.
			if (this.getContNo() != null && !this.getContNo().equals("null")) {
				tSql.append(" and  ContNo ='" + escape(this.getContNo()) + "'");
			} else {
				return false;
			}
			
			// execSQL does not report how many rows changed, so a ContNo that matches no row still
			// yields true.
			this.database.execSQL(tSql.toString());

		} catch (Exception ex) {
			// Failures are reported the same way as in insert, with the helper's logger attached
			// first.
			this.errorHandler.attach(this.dbHelper.logger);
			ErrorReporter tErrorMsg = new ErrorReporter();
			tErrorMsg.objectTag = "LSInsuredDB";
			ex.toString();
			this.errorHandler.handle(tErrorMsg);
			return false;
		}

		return true;
	}
}
