/*
 * Holds one delivery address and a lowercase key derived from it, which alone decides equals and
 * hashCode, so the parcel-shop flag does not affect identity. Both constructors store the trimmed
 * raw text and compute the key once.
 */
package rs.cynelin.expedit.common.routing;

import rs.cynelin.expedit.common.utils.StringUtils;

public class RouteAddress {

	private final String m_rawAddress;
	private final int m_postalCode;
	private final String m_city;
	private final boolean m_isParcelShop;

	private final String m_hash;

	public RouteAddress(
		final String streetAddress,
		final int houseNumber,
		final String streetAddressSuffix,
		final int postalCode,
		final String city,
		final boolean isParcelShop) {
			// Joins street, house number and suffix with spaces, and trimming drops the trailing
			// space for an empty suffix, e.g. "Main", 5, "" gives "Main 5".
			final String rawAddress = String.format("%s %d %s", streetAddress, houseNumber, streetAddressSuffix).trim();

		m_rawAddress = rawAddress;
		m_postalCode = postalCode;
		m_city = city;
		m_isParcelShop = isParcelShop;

		m_hash = calculateHash(rawAddress, postalCode, city);
	}

	public RouteAddress(
		final String rawAddress,
		final int postalCode,
		final String city,
		final boolean isParcelShop) {
		m_rawAddress = rawAddress.trim();
		m_postalCode = postalCode;
		m_city = city;
		m_isParcelShop = isParcelShop;

		m_hash = calculateHash(rawAddress, postalCode, city);
	}

	/**
	 * Concatenates the lowercase address, the postal code zero-padded to six digits and the
	 * lowercase city, e.g. "Main 5", 11000, "Beograd" gives "main 5011000beograd" before the two
	 * StringUtils passes.
	 */
	private String calculateHash(
		final String rawAddress,
		final int postalCode,
		final String city) {
		final String hash = StringUtils.cleanUpString(
			String.format("%s%06d%s", rawAddress.toLowerCase(), postalCode, city.toLowerCase()).trim());

		return StringUtils.unicodeToAscii(hash, true, false);
	}

	public String getRawAddress() {
		return m_rawAddress;
	}

	public int getPostalCode() {
		return m_postalCode;
	}

	public String getCity() {
		return m_city;
	}

	public boolean isParcelShop() {
		return m_isParcelShop;
	}

	public String getHash() {
		return m_hash;
	}

	@Override
	public boolean equals(final Object other) {
		if (other instanceof RouteAddress) {
			return getHash().equals(((RouteAddress) other).getHash());
		} else {
			return false;
		}
	}

	@Override
	public int hashCode() {
		return getHash().hashCode();
	}

	@Override
	public String toString() {
		// The postal code is padded to five digits here, but to six in the hash.
		return String.format(
			"%s, %05d %s",
			getRawAddress(),
			getPostalCode(),
			getCity())
			.trim();
	}
}
