/*
 * Collects the query values for one ads or news request; AdsApiClient.buildRequestParams fills the
 * device ones and AdsApiClient.fetchAds reads the package-private fields directly. fetchAds sends
 * only the non-null fields, except imei, which it always sends. The flags are stored as "1" or
 * null, so false leaves the parameter out.
 */
package com.torvibex.component.news;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.evrivo.device.DeviceIdentifier;

public final class AdRequestParams {

	String from;
	
	String push;
	
	String imei;
	
	String pushId;
	
	String modification;
	
	String devel;

	public AdRequestParams() {
	}

	/**
	 * Joins only direct text and CDATA children, so text inside nested elements is skipped: a
	 * title holding A, a bold x, then B yields AB.
	 */
	public static String getNodeText( Node node ) {
		StringBuilder builder = new StringBuilder();
		NodeList childNodes = node.getChildNodes();
		for( int i = 0; i < childNodes.getLength(); i++ ) {
			Node item = childNodes.item( i );
			if( item.getNodeType() == Node.TEXT_NODE || item.getNodeType() == Node.CDATA_SECTION_NODE ) {
				builder.append( item.getNodeValue() );
			}
		}
		return builder.toString();
	}

	public final void loadImei( Context context ) {
		imei = DeviceIdentifier.remoteClient.getStatusText( context );
	}

	public final void setFrom( Date date ) {
		from = new SimpleDateFormat( "yyyy-MM-dd" ).format( date );
	}

	public final void setPush( boolean isPush ) {
		this.push = isPush ? "1" : null;
	}

	public final void setDevel( boolean isDevel ) {
		this.devel = isDevel ? "1" : null;
	}

	public final void setPushId( String pushId ) {
		this.pushId = pushId;
	}

	public final void setModification( String modificationName ) {
		this.modification = modificationName;
	}
}
