/*
 * Contract for feed parsers, each method reading a feed into a list of one record type: store
 * listings, barcode scans, geocoded addresses or campaigns.
 */
package com.elvivik.handler;

import com.elvivik.data.BarcodeScanData;
import com.elvivik.data.CampaignData;
import com.elvivik.data.FindStoreData;
import com.elvivik.data.GeocodeAddressData;

import java.io.IOException;
import java.util.List;

import org.xml.sax.SAXException;

public interface FeedParser {
    /**
     * Store-listing parse declares only I/O and SAX exceptions.
     */
    public List<FindStoreData> parse() throws IOException, SAXException;
    public List<BarcodeScanData> barcodeScanParse() throws IOException, SAXException, Exception;
    public List<GeocodeAddressData> geocodeAddressParse() throws IOException, SAXException, NullPointerException, Exception;
    public List<CampaignData> campaignParse() throws IOException, SAXException, Exception;
}
