/*
 * Plain holder with no logic: each value is set and read through its own accessor, nothing is
 * checked or converted, and any value never set stays null. The same type carries both request
 * rows and donor rows, so which values a reader finds filled depends on the call that built it.
 * The web service status is the value to check first.
 */
package blood.donor.model;

/**
 * One blood request or donor row as HitServerMethods reads it from the server; all values are kept
 * as text. A failed call yields a single row whose web service status says so.
 */
public class RequestDetailModel {
	/**
	 * Three distinct ids with separate accessors; setting one never fills another.
	 */
	private String requestID;
	private String requestUserID;
	private String userWhoMadeRequestID;
	private String requestStatus;
	private String requestUserName;
	private String requestEmail;
	private String requestPhone;
	private String requestAddress1;
	private String requestAddress2;
	private String requestCity;
	private String requestState;
	private String requestCountry;
	private String requestZip;
	/**
	 * Coordinates are strings; a caller needing numbers must parse them itself, and
	 * Double.parseDouble throws on null or non-numeric text.
	 */
	private String requestLatitude;
	private String requestLongitude;
	private String requestBloodGroup;
	/**
	 * Also text: Integer.parseInt throws on null, empty or non-numeric values such as "2 units".
	 */
	private String requestNumberOfUnitsRequired;
	private String requestComments;
	/**
	 * Stored exactly as given; no unit, rounding or conversion is applied here.
	 */
	private String requestDistance;
	/**
	 * A string, not a boolean: whatever flag text is set comes back unchanged, so comparisons must
	 * match that exact text.
	 */
	private String showHide;
	/**
	 * Independent of webServiceStatus below; each has its own pair of accessors.
	 */
	private String webServiceImported;
	private String webServiceStatus;

	public String getRequestID() {
		return requestID;
	}

	public void setRequestID(String requestID) {
		this.requestID = requestID;
	}

	public String getRequestUserID() {
		return requestUserID;
	}

	public void setRequestUserID(String requestUserID) {
		this.requestUserID = requestUserID;
	}

	public String getUserWhoMadeRequestID() {
		return userWhoMadeRequestID;
	}

	public void setUserWhoMadeRequestID(String userWhoMadeRequestID) {
		this.userWhoMadeRequestID = userWhoMadeRequestID;
	}

	public String getRequestStatus() {
		return requestStatus;
	}

	public void setRequestStatus(String requestStatus) {
		this.requestStatus = requestStatus;
	}

	public String getRequestUserName() {
		return requestUserName;
	}

	public void setRequestUserName(String requestUserName) {
		this.requestUserName = requestUserName;
	}

	public String getRequestEmail() {
		return requestEmail;
	}

	public void setRequestEmail(String requestEmail) {
		this.requestEmail = requestEmail;
	}

	public String getRequestPhone() {
		return requestPhone;
	}

	public void setRequestPhone(String requestPhone) {
		this.requestPhone = requestPhone;
	}

	public String getRequestAddress1() {
		return requestAddress1;
	}

	public void setRequestAddress1(String requestAddress1) {
		this.requestAddress1 = requestAddress1;
	}

	public String getRequestAddress2() {
		return requestAddress2;
	}

	public void setRequestAddress2(String requestAddress2) {
		this.requestAddress2 = requestAddress2;
	}

	public void setRequestCity(String requestCity) {
		this.requestCity = requestCity;
	}

	public void setRequestState(String requestState) {
		this.requestState = requestState;
	}

	public void setRequestCountry(String requestCountry) {
		this.requestCountry = requestCountry;
	}

	public void setRequestZip(String requestZip) {
		this.requestZip = requestZip;
	}

	public String getRequestLatitude() {
		return requestLatitude;
	}

	public void setRequestLatitude(String requestLatitude) {
		this.requestLatitude = requestLatitude;
	}

	public String getRequestLongitude() {
		return requestLongitude;
	}

	public void setRequestLongitude(String requestLongitude) {
		this.requestLongitude = requestLongitude;
	}

	public String getRequestBloodGroup() {
		return requestBloodGroup;
	}

	public void setRequestBloodGroup(String requestBloodGroup) {
		this.requestBloodGroup = requestBloodGroup;
	}

	public String getRequestNumberOfUnitsRequired() {
		return requestNumberOfUnitsRequired;
	}

	public void setRequestNumberOfUnitsRequired(String requestNumberOfUnitsRequired) {
		this.requestNumberOfUnitsRequired = requestNumberOfUnitsRequired;
	}

	public void setRequestComments(String requestComments) {
		this.requestComments = requestComments;
	}

	public String getRequestDistance() {
		return requestDistance;
	}

	public void setRequestDistance(String requestDistance) {
		this.requestDistance = requestDistance;
	}

	public String getShowHide() {
		return showHide;
	}

	public void setShowHide(String showHide) {
		this.showHide = showHide;
	}

	/**
	 * Spelled with a lower-case w, unlike the WebServiceStatus pair; callers must use this exact
	 * name.
	 */
	public String getwebServiceImported() {
		return webServiceImported;
	}

	public void setwebServiceImported(String webServiceImported) {
		this.webServiceImported = webServiceImported;
	}

	/**
	 * Status of the call that produced this row; read it before trusting the other values.
	 */
	public String getWebServiceStatus() {
		return webServiceStatus;
	}

	public void setWebServiceStatus(String webServiceStatus) {
		this.webServiceStatus = webServiceStatus;
	}
}
