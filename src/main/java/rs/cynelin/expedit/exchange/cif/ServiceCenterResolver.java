/*
 * Maps a cargo ID to a service center by checking cached number ranges first and, on a miss,
 * asking the database, whose non-empty answers are cached for later calls.
 */
package rs.cynelin.expedit.exchange.cif;

import java.util.ArrayList;
import java.util.List;

import rs.cynelin.expedit.datamodel.dbhandler.DBDirect;

public class ServiceCenterResolver {

    private List<int[]> m_numberRanges;

    public ServiceCenterResolver() {
        m_numberRanges = new ArrayList<int[]>();
    }

    public int resolveCenter(final int cargoID, final String customerUniqueUID) {
        // from cache resident ranges
        for (int[] range : m_numberRanges) {
            // Each cached range is {center, upper bound, lower bound}, inclusive; e.g. {42, 1000,
            // 500} with cargoID 700 returns 42.
            if (range[1] >= cargoID && range[2] <= cargoID) {
                return range[0];
            }
        }

        // consult the db storage
        int[] info = DBDirect.getInstance().getRangeInfo(cargoID, customerUniqueUID);
        // An all-zero answer means the ID belongs to the customer; it is not cached, so the same
        // ID queries the database again on every call.
        if (info[0] == 0 && info[1] == 0 && info[2] == 0) {
            return 0; // customer
        } else {
            m_numberRanges.add(info);
            return info[0];// service center
        }
    }

}
