/*
 * Extracts one product detail record. A data element qualifies only when it lies inside a content
 * element and not inside a collection. When a qualifying element's vo is "item", its attributes
 * fill a new ProductDetailsData. Flags are set and cleared by matching start and end tags, and
 * each qualifying data element replaces the previous record, so the last one in the document wins.
 * Element names match case-sensitively, and element text is ignored.
 */
package com.elvivik.handler;

import com.elvivik.data.ProductDetailsData;
import com.elvivik.util.TargetUtils;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class WeeklyAdProductDetailHandler extends DefaultHandler {
   private static WeeklyAdProductDetailHandler _handler = null;
   private boolean _isContent;
   /**
    * A boolean, not a depth counter, so the first collection end tag clears it even inside nested
    * collections.
    */
   private boolean _isCollection;
   private ProductDetailsData _productDetailsData = null;
   private WeeklyAdProductDetailHandler() {
   }

   public static WeeklyAdProductDetailHandler getInstance() {
      if (_handler == null) {
         _handler = new WeeklyAdProductDetailHandler();
      }
      return _handler;
   }

   /**
    * Null unless a qualifying data element was parsed in the last document.
    */
   public ProductDetailsData getParsedData() {
      return _productDetailsData;
   }
  
   @Override
   public void startDocument() throws SAXException {
      // A document without qualifying data gives null, and no flag carries over from the last one.
      _productDetailsData = null;
      _isContent = false;
      _isCollection = false;
   }

   @Override
   public void endDocument() throws SAXException {
   }

   @Override
   public void startElement(String namespaceURI, String localName,
         String qName, Attributes atts) throws SAXException {

      if (localName.equals("content")) {
         _isContent = true;
      }

      if (localName.equals("collection")) {
         _isCollection = true;
      }else if (localName.equals("data")) {
         // Example: content then data qualifies; content then collection then data, or data
         // outside any content, returns early and keeps the previous record.
         if (!_isContent || _isCollection){
            return;
         }
         // The record is replaced before vo is checked, so a qualifying data element whose vo is
         // not "item" leaves an empty record.
         _productDetailsData = new ProductDetailsData();
         // vo must be present on every qualifying data element, since its value is compared
         // directly.
         if(atts.getValue("vo").equalsIgnoreCase("item")){
        	 // Attributes missing from the element are stored as null; only the name is passed
        	 // through TargetUtils.decodeString.
        	 String attrValueTCIN = atts.getValue("availableonlineproductcode");
        	 _productDetailsData.setProductTCINid(attrValueTCIN);
            String attrValueURL = atts.getValue("imageurl");
            _productDetailsData.setweeklyAdImageURL(attrValueURL);
            String attrValueName = atts.getValue("name");
            attrValueName = TargetUtils.decodeString(attrValueName);
            _productDetailsData.setweeklyAdProductName(attrValueName);
            String attrValuefinalPrice = atts.getValue("finalprice");
            _productDetailsData.setweeklyFinalPrice(attrValuefinalPrice);
            String attrValueDesc = atts.getValue("description");
            String listingproductdescription = atts.getValue("listingproductdescription");
            String description = null;
            // Example: description "Save" and listingproductdescription "on shoes" give "Save on
            // shoes". An empty or absent description leaves listingproductdescription alone, which
            // may be null; an absent listingproductdescription leaves the description alone.
            if(attrValueDesc !=null && !attrValueDesc.equals(""))
            	description = attrValueDesc+(listingproductdescription != null ? " "+listingproductdescription : "");
            else
            	description = listingproductdescription;
            _productDetailsData.setweeklyAdDescription(description);
            String fineprint = atts.getValue("fineprint");
            _productDetailsData.setFinePrint(fineprint);
         }
      }
     
   }

   @Override
   public void endElement(String namespaceURI, String localName, String qName)
         throws SAXException {
      // Clearing only on end tags means a data element after content closes no longer qualifies.
      if(localName.equals("content")){
         _isContent = false;
      }
      if(localName.equals("collection")){
         _isCollection = false;
      }
   }

   @Override
   public void characters(char[] ch, int start, int length) {
   }
}
