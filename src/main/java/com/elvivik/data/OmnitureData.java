/*
 * Collects analytics fields for one page: page name, channel, a comma-joined event string, a
 * product string and two maps of variables and props. Setters turn null into "" or a new empty
 * map, and the add* methods build up the strings and maps step by step.
 */
package com.elvivik.data;

import java.util.HashMap;

public class OmnitureData{
    private String _pageName  = "";
    private String _channel   = "";
    private String _events    = "";
    private String _products  = "";
    private HashMap<String, String> _evars = new HashMap<String, String>();
    private HashMap<String, String> _props = new HashMap<String, String>();
    
    public OmnitureData()
    {
        // Do nothing
    }

    /**
     * Goes through the setters so that null arguments become "" or empty maps, as they do with the
     * no-argument constructor.
     */
    public OmnitureData( String pageName, String channel, String events, String products, HashMap<String,String> evars, HashMap<String, String> props )
    {
        this.setPageName( pageName );
        this.setChannel( channel );
        this.setEvents( events );
        this.setProducts( products );
        this.setEvars( evars );
        this.setProps( props );
    }

    public String getPageName()
    {
        return _pageName;
    }
    
    public void setPageName( String value )
    {
        _pageName = (value != null ? value : "");
    }
    
    public String getChannel()
    {
        return _channel;
    }
    
    public void setChannel( String value )
    {
        _channel = (value != null ? value : "");
    }
    
    public String getEvents()
    {
        return _events;
    }
    
    public void setEvents( String value )
    {
        _events = (value != null ? value : "");
    }
    
    /**
     * Joins events with commas. Starting from "", adding "a" and then "b" gives "a,b".
     */
    public String addEvent( String value )
    {
        if ( _events != null && _events.length() > 0 )
        {
            _events += ","+value;
        }
        else
        {
            _events = value;
        }
        
        return _events;
    }

    public String getProducts()
    {
        return _products;
    }
    
    public void setProducts( String value )
    {
        _products = (value != null ? value : "");
    }
    
    /**
     * The first product gets a leading ";" and later ones get ",;". Adding "x" and then "y" gives
     * ";x,;y".
     */
    public String addProduct( String value )
    {
        if ( _products != null &&  _products.length() > 0 )
        {
            _products += ",;" + value;
        }
        else
        {
            _products = ";" + value;
        }
        
        return _products;
    }
    
    public HashMap<String,String> getEvars()
    {
        return _evars;
    }
    
    public void setEvars( HashMap<String,String> values )
    {
        // Keeps the caller's map, so addEvar later writes into that same map.
        _evars = (values != null ? values : new HashMap<String, String>());
    }
    
    public HashMap<String,String> addEvar( String evar, String eVarValue )
    {
        // Pairs with a blank key or value are skipped, but kept pairs are stored untrimmed, and a
        // repeated key overwrites the earlier value.
        if ( evar != null && evar.trim().length() > 0 && eVarValue != null && eVarValue.trim().length() > 0 )
        {
            _evars.put( evar, eVarValue );
        }
        
        return this.getEvars();
    }
    
    public HashMap<String, String> getProps()
    {
    	return _props;
    }
    
    public void setProps( HashMap<String, String> values )
    {
    	_props = (values != null ? values : new HashMap<String, String>());
    }
    
    public HashMap<String, String> addProp( String prop, String propValue )
    {
        // Same rule as addEvar: blank keys or values are ignored, and a repeated prop overwrites
        // the earlier one.
        if( prop != null && prop.trim().length() > 0 && propValue != null && propValue.trim().length() > 0 )
        {
        	_props.put( prop, propValue );
        }
        
        return this.getProps();
    }
}
