/*
 * Holds one campaign: an image link, a title and a subtitle (each trimmed), plus four string lists
 * for link-node titles and values and link-video titles and values. The set* methods for the lists
 * append, and copy() hands the filled lists to a new object so this one can collect the next
 * batch.
 */
package com.elvivik.data;

import java.util.ArrayList;

public class CampaignData 
{
	private String campaignImageLink;
	
	
	private String campaignTitle;
	
	private String campaignSubTitle;
	
	/**
	 * Nothing pairs title i with value i except the order in which callers append to each list.
	 */
	ArrayList<String> linkNodeTitleList=new ArrayList<String>();
	
	ArrayList<String> linkNodeValueList=new ArrayList<String>();
	
	ArrayList<String> linkVideoTitleList=new ArrayList<String>();
	
	ArrayList<String> linkVideoValueList=new ArrayList<String>();
	
	
	
	
	/**
	 * @return the campaignImageLink
	 */
	public String getCampaignImageLink() {
		return campaignImageLink;
	}
	/**
	 * @param campaignImageLink the campaignImageLink to set
	 */
	public void setCampaignImageLink(String campaignImageLink) {
		// trim on a null argument throws NullPointerException, and the same holds for the title
		// and subtitle setters.
		this.campaignImageLink = campaignImageLink.trim();
	}
	
	
	
	
	
	/**
	 * @return the campaignTitle
	 */
	public String getCampaignTitle() {
		return campaignTitle;
	}
	/**
	 * @param campaignTitle the campaignTitle to set
	 */
	public void setCampaignTitle(String campaignTitle) {
		this.campaignTitle = campaignTitle.trim();
	}
	/**
	 * @return the campaignSubTitle
	 */
	public String getCampaignSubTitle() {
		return campaignSubTitle;
	}
	/**
	 * @param campaignSubTitle the campaignSubTitle to set
	 */
	public void setCampaignSubTitle(String  campaignSubTitle) {
		this.campaignSubTitle = campaignSubTitle.trim();
	}
	
	
	public void setLinkNodeTitle(String data)
	{
		// Appends rather than replaces: two calls leave two entries.
		linkNodeTitleList.add(data);
	}
	
	public ArrayList<String> getLinkNodeTitle()
	{
		// Returns the live list, so changes made by the caller change this object.
		return linkNodeTitleList;
	}
	
	
	
	public void setLinkNodeValue(String data)
	{
		linkNodeValueList.add(data);
	}
	
	public ArrayList<String> getLinkNodeValue()
	{
		return linkNodeValueList;
	}
	
	
	
	public void setLinkVideoTitle(String data)
	{
		linkVideoTitleList.add(data);
	}
	
	public ArrayList<String> getLinkVideoTitle()
	{
		return linkVideoTitleList;
	}
	
	
	
	public void setLinkVideoValue(String data)
	{
		linkVideoValueList.add(data);
	}
	
	public ArrayList<String> getLinkVideoValue()
	{
		return linkVideoValueList;
	}
	
	
	
	//  Creates a copy of the current object
	public CampaignData copy()
	{
		CampaignData copy = new CampaignData();
		copy.campaignImageLink = this.campaignImageLink;
		copy.campaignTitle = this.campaignTitle;
		copy.campaignSubTitle = this.campaignSubTitle;
		// Moves each list to the copy and gives this object a fresh empty list. For example, after
		// two setLinkNodeTitle calls, the copy holds a list of size 2 and this object holds one of
		// size 0, while the scalar fields stay on both.
		copy.linkNodeTitleList = this.linkNodeTitleList;
		this.linkNodeTitleList = new ArrayList<String>();
		copy.linkNodeValueList=this.linkNodeValueList;
		this.linkNodeValueList = new ArrayList<String>();
		copy.linkVideoTitleList= this.linkVideoTitleList;
		this.linkVideoTitleList = new ArrayList<String>();
		copy.linkVideoValueList=this.linkVideoValueList;
		this.linkVideoValueList = new ArrayList<String>();
		
		return copy;
	}
	
	
}
