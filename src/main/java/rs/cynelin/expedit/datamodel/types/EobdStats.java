/*
 * Derives per-day counts from one end-of-day report: the shipment and valid-parcel counts the
 * report declares, the same counts recalculated from its shipment array, and how many imported,
 * non-invalidated shipments came in by each import method. All work happens once in the
 * constructor, which reads two exclusion flags from AppConfiguration and passes them to init; the
 * getters then only return the stored numbers. Declared and calculated counts are kept side by
 * side so callers can compare them.
 */
package rs.cynelin.expedit.datamodel.types;

import e10.EndOfTheDayReport;
import e10.Packet;
import e10.Shipment;

import rs.cynelin.expedit.common.AppUtils;
import rs.cynelin.expedit.datamodel.AppConfiguration;

public class EobdStats {
  /**
   * The report all counts are taken from; init reads it once and nothing in this class writes to
   * it.
   */
  private final EndOfTheDayReport m_dayReport;
  
  /**
   * Per-method tallies of imported shipments, filled by the last loop of init; non-imported or
   * invalidated shipments are never counted here.
   */
  private int m_numberOfImportedShipments_regularImport = 0;
  private int m_numberOfImportedShipments_autoImport = 0;
  private int m_numberOfImportedShipments_cityShipImport = 0;
  private int m_numberOfImportedShipments_importFromBackup = 0;

  /**
   * Declared values are copied straight from the report; calculated values come from recounting
   * its shipment array or from the fallbacks in init.
   */
  private int m_numberOfShipments_declared = 0;
  private int m_numberOfShipments_calculated = 0;

  private int m_numberOfParcelsValid_declared = 0;
  private int m_numberOfParcelsValid_calculated = 0;

  public EobdStats(EndOfTheDayReport dayReport) {
    m_dayReport = dayReport;
    
    // Configuration is read once per instance, so changing these settings later does not alter
    // counts already computed.
    final boolean excludeInvalidatedShipments = AppConfiguration.getInstance().isSetCIFExcludeInvalidatedShipments();
    final boolean excludeInvalidatedParcels = AppConfiguration.getInstance().isSetCIFExcludeInvalidatedParcels();

    this.init(excludeInvalidatedShipments, excludeInvalidatedParcels);
  }
  
  private void init(boolean excludeInvalidatedShipments, boolean excludeInvalidatedParcels) {
    Integer numberOfShipments = this.getEndOfTheDayReport().getNumberOfShipments();
    Integer numberOfParcelsValid = this.getEndOfTheDayReport().getNumberOfParcelsValid();

    this.setNumberOfShipments_declared(numberOfShipments);
    this.setNumberOfParcelsValid_declared(numberOfParcelsValid);

    // Either flag replaces both declared values with a full recount. Invalidated packets are
    // always skipped, but invalidated shipments and their packets are skipped only when
    // excludeInvalidatedShipments is set; e.g. with only the parcel flag, an array of three
    // shipments, one invalidated, still yields 3 shipments.
    if (excludeInvalidatedShipments || excludeInvalidatedParcels) {
      numberOfShipments = 0;
      numberOfParcelsValid = 0;

      for (Shipment s : this.getEndOfTheDayReport().getShipmentArray()) {
        // validate shipment
        if (excludeInvalidatedShipments && s.getInvalidated()) {
          continue;
        }
        
        numberOfShipments++;

        // validate packets
        for (Packet p : s.getPacketsArray()) {
          if (p.getInvalidated()) {
            continue;
          }
          numberOfParcelsValid++;
        }
      }
    }

    try {
      // A count that is missing or not positive is recounted; unless invalidated shipments are
      // excluded, the shipment count falls back to the full array length, while excluded shipments
      // stay out of the parcel recount.
      if (!excludeInvalidatedShipments && (numberOfShipments == null || numberOfShipments <= 0)) {
        // For example, with both flags off and a report declaring 0 shipments over an array of 4,
        // the calculated count becomes 4.
        numberOfShipments = this.getEndOfTheDayReport().getShipmentArray().length;
      }
   
      // With no flag set this is the only parcel recount: a declared 0 over shipments holding 2
      // and 1 non-invalidated packets becomes 3.
      if (numberOfParcelsValid == null || numberOfParcelsValid <= 0) {
        numberOfParcelsValid = 0;
        for (Shipment s : this.getEndOfTheDayReport().getShipmentArray()) {
          if (excludeInvalidatedShipments && s.getInvalidated()) {
            continue;
          }
          for (Packet p : s.getPacketsArray()) {
            if (p.getInvalidated()) {
              continue;
            }
            numberOfParcelsValid++;
          }
        }
      }
    } catch (Exception e) {
      // Any failure while recounting sets the shipment count to 0 but leaves the parcel count as
      // it stood, which can be a partial sum.
      AppUtils.getLogger().logException(e);
      numberOfShipments = 0;
    }
    
    this.setNumberOfShipments_calculated(numberOfShipments);
    this.setNumberOfParcelsValid_calculated(numberOfParcelsValid);
    
    // importMethod
    for (Shipment s : this.getEndOfTheDayReport().getShipmentArray()) {
      // Only shipments marked imported and not invalidated are tallied, whatever the exclusion
      // flags say.
      if (!s.getImported() || s.getInvalidated()) {
        continue;
      }
      
      EShipmentImportMethod method = EShipmentImportMethod.getByNumValue(s.getImportMethod());
      switch (method) {
        case REGULAR_IMPORT:
          m_numberOfImportedShipments_regularImport++;
          break;
        case AUTO_IMPORT:
          m_numberOfImportedShipments_autoImport++;
          break;
        case IMPORT_FROM_BACKUP:
          m_numberOfImportedShipments_importFromBackup++;
          break;
        case CITYSHIP_APP:
          m_numberOfImportedShipments_cityShipImport++;
          break;
        // Methods without a counter of their own are ignored, so the four tallies can sum to less
        // than the number of imported shipments.
        default:
          break;
      }
    }
  }
  
  private EndOfTheDayReport getEndOfTheDayReport() {
    return m_dayReport;
  }
  
  private void setNumberOfShipments_declared(int numberOfShipments_declared) {
    m_numberOfShipments_declared = numberOfShipments_declared;
  }

  public int getNumberOfShipments_declared() {
    return m_numberOfShipments_declared;
  }

  private void setNumberOfShipments_calculated(int numberOfShipments_calculated) {
    m_numberOfShipments_calculated = numberOfShipments_calculated;
  }

  public int getNumberOfShipments_calculated() {
    return m_numberOfShipments_calculated;
  }

  private void setNumberOfParcelsValid_declared(int numberOfParcelsValid_declared) {
    m_numberOfParcelsValid_declared = numberOfParcelsValid_declared;
  }

  public int getNumberOfParcelsValid_declared() {
    return m_numberOfParcelsValid_declared;
  }

  private void setNumberOfParcelsValid_calculated(int numberOfParcelsValid_calculated) {
    m_numberOfParcelsValid_calculated = numberOfParcelsValid_calculated;
  }

  public int getNumberOfParcelsValid_calculated() {
    return m_numberOfParcelsValid_calculated;
  }

  public int getNumberOfImportedShipments_regularImport() {
    return m_numberOfImportedShipments_regularImport;
  }

  public int getNumberOfImportedShipments_autoImport() {
    return  m_numberOfImportedShipments_autoImport;
  }

  public int getNumberOfImportedShipments_cityShipImport() {
    return m_numberOfImportedShipments_cityShipImport;
  }

  public int getNumberOfImportedShipments_importFromBackup() {
    return m_numberOfImportedShipments_importFromBackup;
  }
}
