// Stand-in for nl.matshofman.saxrssreader.RssReader (the SAX RSS reader library, served by no
// registry): fetches an RSS 2.0 document and reads its items into the app's RssFeed.
package nl.matshofman.saxrssreader;

import com.garronia.model.RssFeed;
import com.garronia.model.RssItem;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RssReader {

	/** The feed at url. A document that is no well-formed XML throws SAXException. */
	public static RssFeed read(URL url) throws SAXException, IOException {
		InputStream in = url.openStream();
		try {
			RssHandler handler = new RssHandler();
			SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(in), handler);
			return handler.feed;
		} catch (ParserConfigurationException e) {
			throw new SAXException(e);
		} finally {
			in.close();
		}
	}

	/** Collects each item's title, link, description and pubDate (RFC 822). */
	private static class RssHandler extends DefaultHandler {
		private final RssFeed feed = new RssFeed();
		private final StringBuilder text = new StringBuilder();
		private final SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
		private RssItem item;

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes) {
			text.setLength(0);
			if (qName.equals("item")) {
				item = new RssItem();
			}
		}

		@Override
		public void characters(char[] ch, int start, int length) {
			text.append(ch, start, length);
		}

		@Override
		public void endElement(String uri, String localName, String qName) {
			// Tags outside an item are dropped here, whereas the library also fills the feed's own
			// title, link and description from the channel.
			if (item == null) {
				return;
			}
			String value = text.toString().trim();
			if (qName.equals("item")) {
				feed.addRssItem(item);
				item = null;
			} else if (qName.equals("title")) {
				item.setTitle(value);
			} else if (qName.equals("link")) {
				item.setLink(value);
			} else if (qName.equals("description")) {
				item.setDescription(value);
			} else if (qName.equals("pubDate")) {
				try {
					item.setPubDate(dateFormat.parse(value));
				} catch (ParseException e) {
					item.setPubDate(null);
				}
			}
			text.setLength(0);
		}
	}
}
