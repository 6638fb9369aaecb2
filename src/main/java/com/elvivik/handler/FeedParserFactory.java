package com.elvivik.handler;

import java.util.ArrayList;

public abstract class FeedParserFactory {
    static String feedUrl = "";
    /**
     * Feed parser.
     * 
     * @param type the type
     * @param feedUrlStr the feed url
     * @param tagsNode the tags node
     * @param tagsList the tags list
     * @return the feed parser
     */
    public static FeedParser getParser(ParserType type, String feedUrlStr, ArrayList<String> tagsNode, ArrayList<String> tagsList) {
        BaseFeedParser feedParser = null;
        
        if (feedUrlStr != null) {
            switch (type) {
                    
                case BARCODE:
                    feedParser = new BarcodeHandler(feedUrlStr, tagsNode, tagsList);
                    break;
                    
                case HOMESCREEN:
                    feedParser = new HomeScreenHandler(feedUrlStr, tagsNode, tagsList);
                    break;

                default:
                    feedParser = null;
                    break;
            
            }
        }
        return feedParser;
    }
}
