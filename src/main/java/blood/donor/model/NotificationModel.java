package blood.donor.model;

/**
 * One notification row as HitServerMethods reads it from the server; all values are kept as text.
 * A failed call yields a single row whose web service status says so.
 */
public class NotificationModel {
	private String nId;
	private String senderUserId;
	private String receiverId;
	private String message;
	private String readStatus;
	private String notifyType;
	private String createdOn;
	private String modifiedOn;
	private String webServiceStatus;

	public String getNId() {
		return nId;
	}

	public void setNId(String nId) {
		this.nId = nId;
	}

	public void setSenderUserId(String senderUserId) {
		this.senderUserId = senderUserId;
	}

	public void setReceiverId(String receiverId) {
		this.receiverId = receiverId;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getReadStatus() {
		return readStatus;
	}

	public void setReadStatus(String readStatus) {
		this.readStatus = readStatus;
	}

	public void setNotifyType(String notifyType) {
		this.notifyType = notifyType;
	}

	public void setCreatedOn(String createdOn) {
		this.createdOn = createdOn;
	}

	public void setModifiedOn(String modifiedOn) {
		this.modifiedOn = modifiedOn;
	}

	public String getWebServiceStatus() {
		return webServiceStatus;
	}

	public void setWebServiceStatus(String webServiceStatus) {
		this.webServiceStatus = webServiceStatus;
	}
}
