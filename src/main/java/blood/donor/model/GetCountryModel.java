package blood.donor.model;

import java.util.Comparator;

/**
 * One country, state or city of the server's place lists: its id and its name, kept in the
 * country field whatever the level.
 */
public class GetCountryModel {
	private String id;
	private String country;

	/**
	 * Sorts by name, ignoring case.
	 */
	public static final Comparator<GetCountryModel> COMPARE_BY_Country = new Comparator<GetCountryModel>() {
		public int compare(GetCountryModel one, GetCountryModel other) {
			return one.country.compareToIgnoreCase(other.country);
		}
	};

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}
}
