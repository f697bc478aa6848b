package com.amazon.yahoo.syncadapter.carddav.models;

import com.amazon.yahoo.syncadapter.carddav.CarddavApi.ContactData;
import com.google.api.client.util.Key;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpStatus;

public class CompleteHttpResponse {

	/**
	 * Filled by the XML parser with one entry per D:response; null when the reply has none.
	 */
	@Key("D:response")
	public List<CarddavResponse> responses;
	
	/**
	 * Looks for the principal in the first response, returns it as string
	 * @return the principal or null if nothing was found
	 */
	public String getPrincipalUrl() {
		String principalUrl = null;
		if (responses != null && responses.size() > 0) {
			CarddavResponse carddavResponse = responses.get(0);
			List<PropStat> propStats = carddavResponse.getPropStats();
			if (propStats != null && propStats.size() > 0) {
				PropStat propStat = propStats.get(0);
				// getStatusCode returns -1 for an unparsable status, which also fails this test.
				if (propStat.getStatusCode() == HttpStatus.SC_OK) {
					Prop prop = propStat.getProp();
					if (prop != null) {
					SingleEntityTag currentUserPrincipalTag = prop.getCurrentUserPrincipalTag(); 
					if (currentUserPrincipalTag != null) {
						principalUrl = currentUserPrincipalTag.getHref();
					}
				}
			}
		}
		}
		return principalUrl;
	}

	/**
	 * Looks for the root collection in the first response, returns it as string
	 * @return the rootcollection or null if nothing was found
	 */
	public String getRootCollection() {
		String rootCollectionUrl = null;
		if (responses != null && responses.size() > 0) {
			CarddavResponse carddavResponse = responses.get(0);
			List<PropStat> propStats = carddavResponse.getPropStats();
			if (propStats != null && propStats.size() > 0) {
				PropStat propStat = propStats.get(0);
				if (propStat.getStatusCode() == HttpStatus.SC_OK) {
					Prop prop = propStat.getProp();
					if (prop != null) {
					SingleEntityTag addressBookHomeSetTag = prop.getAddressBookHomeSetTag(); 
					if (addressBookHomeSetTag != null) {
						rootCollectionUrl = addressBookHomeSetTag.getHref();
					}
				}
			}
		}
		}
    return rootCollectionUrl;
	}
	
	/**
   * 	
   * @return A Map of subcollection url to current tag
   */
  public Map<String, String> getSubCollection() {
    Map<String, String> subCollection = new HashMap<String, String>();
    if(responses != null) {
      for( CarddavResponse carddavResponse : responses ) {
        List<PropStat> propStats = carddavResponse.getPropStats();
        if (propStats != null && propStats.size() > 0) {
          for(PropStat propStat : propStats) {
            if(propStat.getStatusCode() == HttpStatus.SC_OK) {
              Prop prop = propStat.getProp();
              if (prop != null) {
                ResourceTypeTag resourceType = prop.getResourceTypeTag();
                if (resourceType != null) {
                  AddressBookTag addressBookTag = resourceType.getAddressBookTag();
                  if(addressBookTag != null) {
                    String ctag = null;
                    // The value is the ctag text, or null when the server sent no getctag.
                    if(prop.getCtag() != null) {
                      ctag = prop.getCtag().getValue();
                    }
                    // Keyed by href, so a later 200 propstat for the same response overwrites the
                    // earlier one.
                    subCollection.put(carddavResponse.getHref(), ctag);
                  }
                }
              }
            }
          }
        }
      }
    }
    return subCollection;
  }
	
	/**
	 * Fetches all the contacts and their meta data provided in the response
	 * @return Map of Contacts meta data i.e. Contact Id to Contact Etag
	 */
	public Map<String, String> getContactsMetaDataList() {
		Map<String, String> contactList = new HashMap<String, String>(CarddavConstants.AVERAGE_ADDRESS_BOOK_SIZE);
		if (responses != null) {
			List<PropStat> propStats;
			PropStat propStat;
			Prop prop;
			TextOnlyTag etag;
			for (CarddavResponse carddavResponse : responses) {
				propStats = carddavResponse.getPropStats();
				if (propStats != null && propStats.size() > 0) {
					for (int i = 0; i < propStats.size(); i++) {
						propStat = propStats.get(i);
						if (propStat.getStatusCode() == HttpStatus.SC_OK) {
							prop = propStat.getProp();
							if (prop != null) {
								etag = prop.getEtag();
								if (etag != null) {
									contactList.put(carddavResponse.getHref(), etag.getValue());
								}
							}
						}
					}
				}

			}

		}
		return contactList;
	}
	
	/**
	 * Searches for all the contact data in the response
	 * @return List of contacts with href, etag and vcard
	 */
	public List<ContactData> getContactDataForIds() {
		List<ContactData> contactList = new LinkedList<ContactData>();
		if (responses != null) {
			List<PropStat> propStats;
			PropStat propStat;
			Prop prop;
			TextOnlyTag etag;
			TextOnlyTag vCardTag;
			String vCard;
			ContactData contactData;
			for (CarddavResponse carddavResponse : responses) {
				propStats = carddavResponse.getPropStats();
				if (propStats != null && propStats.size() > 0) {
					for (int i = 0; i < propStats.size(); i++) {
						propStat = propStats.get(i);
						if (propStat.getStatusCode() == HttpStatus.SC_OK) {
							prop = propStat.getProp();
							if (prop != null) {
								etag = prop.getEtag();
								// we always need an etag
								if (etag != null) {
									vCardTag = prop.getVCard();
									// we always need a Vcard
									if (vCardTag != null) {
										vCard = vCardTag.getValue();
										// everything was fine create a new contact and add it to
										// the list
										contactData = new ContactData(carddavResponse.getHref(), etag.getValue(), vCard);
										contactList.add(contactData);
									}
								}
							}
						}
					}
				}

			}

		}
		return contactList;
	}
}
