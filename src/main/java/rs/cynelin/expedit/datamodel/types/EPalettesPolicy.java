/*
 * Chooses how palettes are handled for a user. The profile's palette feature flag decides first,
 * and the profile's country code then picks the policy through getPolicyForCountry.
 */
package rs.cynelin.expedit.datamodel.types;

import e10.UserProfile;

public enum EPalettesPolicy {
   NONE, EOBD_BASED, SHIPMENT_BASED;
   
   public static EPalettesPolicy getPolicyForCountry(ECountryCode countryCode){
      // Only BOSNIA yields EOBD_BASED; every other code falls through to NONE.
      switch(countryCode){
      case BOSNIA:
         return EOBD_BASED;         
      }
      return NONE;
   }
   
   public static EPalettesPolicy getPolicyForUserProfile(UserProfile profile){
      // A missing profile, or one with the feature turned off, gets NONE.
      if(profile==null){
         return NONE;
      }
      boolean paletteManagementEnabled=profile.getFeaturePaletteManagementEnabled();
      if(paletteManagementEnabled){
         ECountryCode countryCode=ECountryCode.getValueOfSafely(profile.getCountryCode());
         return getPolicyForCountry(countryCode);
      }
      return NONE;
   }
   
   
}
