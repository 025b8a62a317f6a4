/*
 * Mutable record of string and flag fields describing one item, exposed both as public fields and
 * through getters and setters; it has no behaviour beyond storing values.
 */
package unnamed;

/**
 * Fields stay null or false until set; nothing in the class fills them in.
 */
public class BankItem {
	public String label;
	public String code;
	public String detail;
	public String group;
	public boolean active;

   /**
    * ready and visible start false explicitly; the other boolean fields get the same false default
    * from Java.
    */
   public boolean ready = false;
   public boolean visible = false;
	public String uid;
	public String reference;
	public String source;
	public String region;
	public String address;
	public String target;
	public String location;
	public String kind;
	public String status;
	public String owner;
	/**
	 * The fields from contId through videoUploading have getters but, apart from uploading, no
	 * setters, so they can only be written by assigning the public field directly.
	 */
	public String contId;
	public String submitStatus;
	public String practiceFlag;
	public String operation;
	public String bankCode;
	public String bankNetwork;
	public String properson;
	public String riskType;
	public String uploadInfo;
	public String uploadTimes;
	public boolean finished;
	public boolean uploading;
	public boolean videoUploading;
	/**
	 * Accessors return the public field unchanged, so a null field yields null and reads see any
	 * direct writes made to the field.
	 */
	public String getContId() {
		return contId;
	}
	public String getSubmitStatus() {
		return submitStatus;
	}
	public String getPracticeFlag() {
		return practiceFlag;
	}
	public String getOperation() {
		return operation;
	}
	public String getBankCode() {
		return bankCode;
	}
	public String getBankNetwork() {
		return bankNetwork;
	}
	public String getProperson() {
		return properson;
	}
	public String getRiskType() {
		return riskType;
	}
	public String getUploadInfo() {
		return uploadInfo;
	}
	public String getUploadTimes() {
		return uploadTimes;
	}
	public boolean isFinished() {
		return finished;
	}
	public boolean isUploading() {
		return uploading;
	}
	/**
	 * The only setter among the upload-related fields; finished and videoUploading have none.
	 */
	public void setUploading(boolean uploading) {
		this.uploading = uploading;
	}
	public boolean isVideoUploading() {
		return videoUploading;
	}
	public String getLabel() {
		return label;
	}
	public String getDetail() {
		return detail;
	}
	public String getCode() {
		return code;
	}
	public String getGroup() {
		return group;
	}
	public String getOwner() {
		return owner;
	}
	public String getUid() {
		return uid;
	}
	public String getRegion() {
		return region;
	}
	public String getAddress() {
		return address;
	}
	public String getTarget() {
		return target;
	}
	public String getLocation() {
		return location;
	}
	public String getKind() {
		return kind;
	}
	public String getStatus() {
		return status;
	}
	public String getReference() {
		return reference;
	}
	public String getSource() {
		return source;
	}
	/**
	 * isActive, isReady and isVisible report the raw flags with no cross-checking between them.
	 */
	public boolean isActive() {
		return active;
	}
	
	public boolean isReady() {
		return ready;
	}
	public boolean isVisible() {
		return visible;
	}
	/**
	 * Setters store the argument as given, with no null check, trimming or validation, so null and
	 * empty strings are kept as such.
	 */
	public void setLabel(String label) {
		this.label = label;
	}
	public void setDetail(String detail) {
		this.detail = detail;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public void setActive(boolean active) {
		this.active = active;
	}
	public void setGroup(String group) {
		this.group = group;
	}
	public void setRegion(String region) {
		this.region = region;
	}
	public void setOwner(String owner) {
		this.owner = owner;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public void setTarget(String target) {
		this.target = target;
	}
	public void setLocation(String location) {
		this.location = location;
	}
	public void setKind(String kind) {
		this.kind = kind;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public void setVisible(boolean visible) {
		this.visible = visible;
	}
	public void setReference(String reference) {
		this.reference = reference;
	}
	public void setSource(String source) {
		this.source = source;
	}
	// The following setters accept a value but store nothing.
	public void setIgnoredText(String value) {
   }
   public void setIgnoredValue(String value) {
   }
   public void setIgnoredEntry(String value) {
   }

}
