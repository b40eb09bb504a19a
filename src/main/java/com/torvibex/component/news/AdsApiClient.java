/*
 * Talks to the news server over HTTP. fetchAds sends a GET with product, protocol and device
 * parameters and keeps the raw XML body; getAds and getNews then parse it lazily through parseXml,
 * parseAds and parseNews. The xmlResponse and hasResponse fields link the fetch to that parse, so
 * reads before a successful fetch return empty lists. signIn and signOut post the push
 * registration id to sub-paths of the server URL, and loadBannerImage downloads a banner at a
 * requested size. The server URL, product id and device flags all come from the shared
 * DeviceIdentifier.remoteClient.
 */
package com.torvibex.component.news;

import android.content.Context;
import android.text.TextUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.evrivo.device.DeviceIdentifier;

public final class AdsApiClient {

	/**
	 * Wire names for each AdEvent, filled once by the static block below.
	 */
	private static final Map eventNames = new HashMap();

	/**
	 * Raw body of the last 200 response; it is only parsed when hasResponse is also set.
	 */
	private String xmlResponse;

	static {
		eventNames.put( AdEvent.AllNewsViewed,   "all_news_viewed");
		eventNames.put( AdEvent.BannerClicked,   "banner_clicked");
		eventNames.put( AdEvent.BannerViewed,    "banner_viewed");
		eventNames.put( AdEvent.NewLinkClicked,  "news_link_clicked");
		eventNames.put( AdEvent.NewsViewed,      "news_viewed");
	}

	/**
	 * Shared day-precision parser for the date, start_date and finish_date attributes; a value
	 * that does not match yyyy-MM-dd throws ParseException.
	 */
	private static final SimpleDateFormat dateFormat = new SimpleDateFormat( "yyyy-MM-dd" );

	private final Integer productId;

	/**
	 * Always 1 and sent as the protocol query parameter.
	 */
	private final Integer protocolVersion = Integer.valueOf( 1 );

	/**
	 * Both lists start empty and are replaced only by a successful parse, so a failed parse leaves
	 * the previous results visible.
	 */
	private List ads = Collections.emptyList();

	private List news = Collections.emptyList();

	/**
	 * Set by fetchAds and cleared by parseResponse after a successful parse, so repeated getAds
	 * and getNews calls parse one response only once.
	 */
	private boolean hasResponse = false;

	private AdsApiClient( int productId ) {
		this.productId = productId;
	}

	public static AdsApiClient create() {
		// The configured product id must be a decimal integer string, or parseInt throws
		// NumberFormatException here.
		return new AdsApiClient( Integer.parseInt( DeviceIdentifier.remoteClient.describe( ConfigKey.PRODUCT_ID ) ) );
	}

	/**
	 * Returns true only when a pending response was parsed into a document. Any exception from
	 * parseAds or parseNews, such as a missing attribute or a bad date, is printed and swallowed;
	 * hasResponse then stays set, so the next getAds or getNews call parses the same body again.
	 */
	private boolean parseResponse() {
		boolean success = false;
		if( hasResponse && xmlResponse != null ) {
			try {
				final Document document = parseXml( xmlResponse );

				if( document != null ) {
					// Ads are parsed before news, so an exception in parseAds leaves both lists
					// unchanged.
					this.ads = parseAds( document );
					this.news = parseNews( document );
					hasResponse = false;
					success = true;
				}
			} catch( final Exception e ) {
				e.printStackTrace();
			}
		}
		return success;
	}

	/**
	 * Reads the news items of the first "news" element
	 *
	 * @param document XML document
	 * @return list of news
	 */
	private static List parseNews( final Document document ) throws ParseException {
		final NodeList newsElements = document.getElementsByTagName( "news" );
		// No news element at all yields an empty list rather than an error.
		if( newsElements.getLength() == 0 ) {
			return Collections.emptyList();
		}
		final NodeList childNodes = newsElements.item( 0 ).getChildNodes();
		final List items = new ArrayList();
		for( int i = 0; i < childNodes.getLength(); i++ ) {
			final Node item = childNodes.item( i );
			// Only direct children named item count, so whitespace text nodes and other tags
			// between items are skipped.
			if( !item.getNodeName().equals( "item" ) ) {
				continue;
			}
			final NewsArticle news = new NewsArticle();
			final NamedNodeMap namedNodeMap = item.getAttributes();
			if( namedNodeMap != null ) {
				// getNamedItem returns null for an absent attribute, so an item without id or date
				// throws here and abandons the whole parse.
				final String id = namedNodeMap.getNamedItem( "id" ).getNodeValue();
				final String date = namedNodeMap.getNamedItem( "date" ).getNodeValue();
				news.setId( Integer.parseInt( id ) );
				news.setDate( dateFormat.parse( date ) );
			}
			// getElementsByTagName searches all descendants, so message elements nested at any
			// depth inside the item are collected.
			final NodeList messageElements = ( (Element) item ).getElementsByTagName( "message" );
			for( int messageIndex = 0; messageIndex < messageElements.getLength(); messageIndex++ ) {
				final Element message = (Element) messageElements.item( messageIndex );
				final LocalizedText localized = new LocalizedText();
				final NamedNodeMap messageAttributes = message.getAttributes();
				final String lang = messageAttributes.getNamedItem( "lang" ).getNodeValue();
				final String locale = messageAttributes.getNamedItem( "locale" ).getNodeValue();
				final NodeList titleElements = message.getElementsByTagName( "title" );
				// A title is taken only when there is exactly one title element; none or several
				// give an empty title.
				final String title = titleElements.getLength() == 1 ? AdRequestParams.getNodeText( titleElements.item( 0 ) ) : "";
				final NodeList bodyElements = message.getElementsByTagName( "body" );
				String body = "";
				if( bodyElements.getLength() > 0 ) {
					// Several body elements are concatenated in document order with no separator,
					// so bodies "Hi" and "there" give "Hithere".
					for( int bodyIndex = 0; bodyIndex < bodyElements.getLength(); bodyIndex++ ) {
						final Node bodyElement = bodyElements.item( bodyIndex );
						body += AdRequestParams.getNodeText( bodyElement );
					}
				}
				localized.setTitle( title );
				localized.setLocale( locale );
				localized.setLanguage( lang );
				localized.setBody( body );
				news.addLocalized( localized );
			}
			items.add( news );
		}
		return items;
	}

	public static String getServerUrl() {
		return DeviceIdentifier.remoteClient.describe( ConfigKey.NEWS_SERVER_URL );
	}

	/**
	 * Returns the live response body stream, which the caller reads and closes, or null when the
	 * URI cannot be built. A 404 is reported as an IOException.
	 */
	public static InputStream loadBannerImage( final URL bannerUrl, final int width, final int height ) throws IOException {
		if( width < 0 || height < 0 ) {
			throw new IllegalArgumentException( "width and height must be > 0" );
		}
		final HttpClient httpClient = new DefaultHttpClient();
		InputStream content = null;
		try {
			final HttpGet request = new HttpGet();
			final List params = new ArrayList( 1 );
			params.add( new BasicNameValuePair( "size", String.valueOf( width ) + "x" + String.valueOf( height ) ) );
			// A size of 0x0 sends no query at all; otherwise the query is size=WxH, for example
			// 480x160. Either way the banner URL's own query and fragment are dropped.
			if( width == 0 && height == 0 ) {
				request.setURI( URIUtils.createURI( bannerUrl.getProtocol(), bannerUrl.getHost(), bannerUrl.getPort(), bannerUrl.getPath(), null, null ) );
			} else {
				request.setURI( URIUtils.createURI( bannerUrl.getProtocol(), bannerUrl.getHost(), bannerUrl.getPort(), bannerUrl.getPath(), URLEncodedUtils.format( params, "UTF-8" ), null ) );
			}
			final HttpResponse response = httpClient.execute( request );
			if( response.getStatusLine().getStatusCode() == 404 ) {
				throw new IOException( "Not correct picture size" );
			}
			content = response.getEntity().getContent();
		} catch( final URISyntaxException e ) {
			e.printStackTrace();
		}
		return content;
	}

	/**
	 * Reads ad elements that are direct children of the first ads element, in the same way
	 * parseNews reads items.
	 */
	private static List parseAds( final Document document ) throws ParseException {
		final NodeList adsElements = document.getElementsByTagName( "ads" );
		if( adsElements.getLength() == 0 ) {
			return Collections.emptyList();
		}
		final NodeList childNodes = adsElements.item( 0 ).getChildNodes();
		final List ads = new ArrayList();
		for( int i = 0; i < childNodes.getLength(); i++ ) {
			final Node item = childNodes.item( i );
			if( !item.getNodeName().equals( "ad" ) ) {
				continue;
			}
			final AdItem ad = new AdItem();
			final NamedNodeMap namedNodeMap = item.getAttributes();
			if( namedNodeMap != null ) {
				final String id = namedNodeMap.getNamedItem( "id" ).getNodeValue();
				final String startDate = namedNodeMap.getNamedItem( "start_date" ).getNodeValue();
				final String finishDate = namedNodeMap.getNamedItem( "finish_date" ).getNodeValue();
				final String url = namedNodeMap.getNamedItem( "url" ).getNodeValue();
				ad.setId( Integer.parseInt( id ) );
				ad.setStartDate( dateFormat.parse( startDate ) );
				ad.setFinishDate( dateFormat.parse( finishDate ) );
				// A malformed ad url is printed and skipped, leaving that ad without a URL while
				// parsing continues.
				try {
					ad.setUrl( new URL( url ) );
				} catch( final MalformedURLException e ) {
					e.printStackTrace();
				}
			}
			final NodeList messageElements = ( (Element) item ).getElementsByTagName( "message" );
			for( int messageIndex = 0; messageIndex < messageElements.getLength(); messageIndex++ ) {
				final NamedNodeMap messageAttributes = messageElements.item( messageIndex ).getAttributes();
				final String lang = messageAttributes.getNamedItem( "lang" ).getNodeValue();
				final String locale = messageAttributes.getNamedItem( "locale" ).getNodeValue();
				final String messageUrl = messageAttributes.getNamedItem( "url" ).getNodeValue();
				// Each message adds a URL keyed by its locale; a malformed one aborts the parse
				// with a ParseException whose error offset is the message's index.
				try {
					ad.putLocalizedUrl( locale, new URL( messageUrl ) );
				} catch( final Exception e ) {
					throw new ParseException( "Not correct message url with  lang = " + lang, messageIndex );
				}
			}
			ads.add( ad );
		}
		return ads;
	}

	/**
	 * Posts a form body of registration_id (left out when empty), product_id and, for devel,
	 * devel=1. Returns true only on status 200; protocol and I/O errors are printed and yield
	 * false.
	 */
	private boolean postRegistration( final URI url, final String registrationId, final boolean devel ) {
		boolean success = false;
		final HttpClient httpClient = new DefaultHttpClient();
		httpClient.getParams().setParameter( "http.protocol.version", HttpVersion.HTTP_1_0 );
		final HttpPost request = new HttpPost();
		final List params = new ArrayList();
		if( !TextUtils.isEmpty( registrationId ) ) {
			params.add( new BasicNameValuePair( "registration_id", registrationId ) );
		}
		params.add( new BasicNameValuePair( "product_id", String.valueOf( productId ) ) );

		if( devel ) {
			params.add( new BasicNameValuePair( "devel", "1" ) );
		}
		try {
			request.setEntity( new UrlEncodedFormEntity( params, "UTF-8" ) );
		} catch( final UnsupportedEncodingException e1 ) {
			e1.printStackTrace();
		}
		request.setURI( url );
		try {
			final HttpResponse response = httpClient.execute( request );
			if( response.getStatusLine().getStatusCode() == 200 ) {
				success = true;
			}
		} catch( final ClientProtocolException e ) {
			e.printStackTrace();
		} catch( final IOException e ) {
			e.printStackTrace();
		} finally {
			// Runs on every path, so the client's connections are released even after an I/O
			// error.
			httpClient.getConnectionManager().shutdown();
		}
		return success;
	}

	/**
	 * Leaves from and push unset; callers set them per request.
	 */
	public static AdRequestParams buildRequestParams( final Context context ) {
		final AdRequestParams result = new AdRequestParams();
		result.loadImei( context );
		final String registerId = context.getSharedPreferences( "ads_prefs", Context.MODE_PRIVATE ).getString( "register_id", "" );
		// The stored registration id defaults to an empty string, which is turned into null so
		// fetchAds omits push_id.
		result.setPushId( TextUtils.isEmpty( registerId ) ? null : registerId );
		result.setDevel( DeviceIdentifier.remoteClient.isAvailable( context ) );
		result.setModification( DeviceIdentifier.remoteClient.describe( ConfigKey.HARDCODEDCONSTANTS_APPSTORE_BUILD_ADSMODIFICATIONNAME ) );
		return result;
	}

	/**
	 * Returns null on any configuration or parse failure instead of throwing.
	 */
	private static Document parseXml( final String xmlString ) {
		Document document = null;
		try {
			final DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			// Coalescing merges CDATA sections into neighbouring text, so getNodeText sees one
			// text node.
			factory.setCoalescing( true );
			// external entities of the server response are not loaded
			try {
				factory.setFeature( "http://xml.org/sax/features/external-general-entities", false );
				factory.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );
			} catch( final ParserConfigurationException e ) {
				// the parser does not support these features
			}
			final DocumentBuilder builder = factory.newDocumentBuilder();
			// getBytes uses the platform default charset, and the parser then detects the encoding
			// from those bytes.
			document = builder.parse( new ByteArrayInputStream( xmlString.getBytes() ) );
		} catch( final Exception e ) {
			e.printStackTrace();
		}
		return document;
	}

	/**
	 * Parses a pending response first, so this must follow fetchAds to return fresh data.
	 */
	public List getAds() {
		parseResponse();
		return ads;
	}

	public List getNews() {
		parseResponse();
		return news;
	}

	/**
	 * Builds the query from scratch, replacing any query on url, and returns true only on status
	 * 200 after storing the body for getAds and getNews. Every exception inside the try, including
	 * the IllegalArgumentException for status 400, is rewrapped as IOException. Status 500 and any
	 * other unlisted code return false.
	 */
	public boolean fetchAds( final URI url, final AdRequestParams criteria ) throws IOException {
		final HttpClient httpClient = new DefaultHttpClient();

		final HttpGet request = new HttpGet();
		final List params = new ArrayList();
		// productId is assigned from an int in the constructor, so this branch is always taken.
		if( productId != null ) {
			params.add( new BasicNameValuePair( "product_id", productId.toString() ) );
		} else {
			params.add( new BasicNameValuePair( "shell_id", ( (Integer) null ).toString() ) );
			params.add( new BasicNameValuePair( "base", ( (String) null ).toString() ) );
		}
		params.add( new BasicNameValuePair( "protocol", protocolVersion.toString() ) );
		if( criteria.from != null ) {
			params.add( new BasicNameValuePair( "from", criteria.from ) );
		}
		if( criteria.push != null ) {
			params.add( new BasicNameValuePair( "push", criteria.push ) );
		}
		params.add( new BasicNameValuePair( "imei", criteria.imei ) );
		if( criteria.pushId != null ) {
			params.add( new BasicNameValuePair( "push_id", criteria.pushId ) );
		}
		if( criteria.modification != null ) {
			params.add( new BasicNameValuePair( "modification", criteria.modification ) );
		}
		if( criteria.devel != null ) {
			params.add( new BasicNameValuePair( "devel", criteria.devel ) );
		}
		try {
			request.setURI( URIUtils.createURI( url.getScheme(), url.getHost(), url.getPort(), url.getPath(), URLEncodedUtils.format( params, "UTF-8" ), null ) );
			final HttpResponse response = httpClient.execute( request );

			if( response.getStatusLine().getStatusCode() == 200 ) {
				// The body is read inside the try because the finally block shuts down the
				// connection manager, after which the entity can no longer be read.
				this.xmlResponse = EntityUtils.toString( response.getEntity() );
				hasResponse = true;
				return true;
			}
			if( response.getStatusLine().getStatusCode() == 400 ) {
				throw new IllegalArgumentException( "Not correct reguest" + EntityUtils.toString( response.getEntity() ) );
			}
			if( response.getStatusLine().getStatusCode() == 500 ) {
				return false;
			}

		} catch( final Exception e ) {
			e.printStackTrace();
			throw new IOException( e );
		} finally {
			httpClient.getConnectionManager().shutdown();
		}

		return false;
	}

	/**
	 * C2DM registration event request
	 *
	 * @param serverUrl URL to send notification to
	 * @param registrationId registraion id from C2DM
	 * @param context decides whether the device is registered for testing
	 * @return true, if request was deliverred and received
	 */
	public boolean signIn( final URI serverUrl, final String registrationId, final Context context ) {
		final boolean devel = DeviceIdentifier.remoteClient.isAvailable( context );
		// The suffix is appended as text, so a server URL ending in a slash gives a doubled slash
		// before sign.
		final URI url = URI.create( serverUrl.toString() + "/sign" );
		final boolean success = postRegistration( url, registrationId, devel );
		return success;
	}

	/**
	 * C2DM unregistration request
	 *
	 * @param serverUrl URL to send notification to
	 * @param registrationId registraion id from C2DM
	 * @return true, if request was deliverred and received
	 */
	public boolean signOut( final URI serverUrl, final String registrationId ) {
		// Always posts devel as false, so sign-out never sends the devel flag.
		final URI url = URI.create( serverUrl.toString() + "/sign_out" );
		final boolean success = postRegistration( url, registrationId, false );
		return success;
	}
}
