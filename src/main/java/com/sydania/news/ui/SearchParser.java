/*
 * Runs a site search. It builds a request URL from the app config's search settings, fetches XML
 * through HttpFetcher, and turns each /SEARCH/RESULTS/RESULT element into a SearchResult. Each
 * result's children are read by element name. Date elements go through parseDateNode and
 * buildDate, and the link comes from getLinkText. Results whose status is "archive" are dropped,
 * and a search-success event is tracked only when the fetch reported HTTP 200.
 */
package com.sydania.news.ui;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.sydania.news.analytics.AnalyticsTracker;
import com.sydania.news.appconfig.AppConfigManager;
import com.sydania.news.content.model.ContentType;
import com.sydania.news.network.HttpFetcher;
import com.sydania.news.locale.LocaleManager;
import com.sydania.news.model.config.AppConfig;
import com.sydania.news.model.config.Customer;
import com.sydania.news.model.config.SearchConfig;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

public class SearchParser {

    /**
     * Shared by every buildDate call. It parses, in the LocaleManager locale, strings shaped like
     * "Mar 5-2020T10:30 AMZGMT-04:00": month name, day, year, a 12-hour time with an AM/PM marker,
     * then a zone.
     */
    private static final DateFormat DATE_FORMAT =
            new SimpleDateFormat("MMM d-yyyy'T'hh:mm a'Z'z", LocaleManager.getLocale());

    private static Date buildDate(String date, String month, String year, String time, String timeZone) {
        Date dateObj = null;

        if (timeZone == null || timeZone.equals("EDT")) {
            // missing zones and EDT are treated as GMT-04:00
            timeZone = "GMT-04:00";
        }

        // Rebuilds the parts into the pattern's shape. Month "Mar", date "5", year "2020", time
        // "10:30 AM" and no zone give "Mar 5-2020T10:30 AMZGMT-04:00". A missing part is formatted
        // as the text "null", which makes the parse fail.
        String formattedDate = String.format("%s %s-%sT%sZ%s", month, date, year, time, timeZone);

        try {
            dateObj = DATE_FORMAT.parse(formattedDate);
        } catch (ParseException e) {
            Log.d("SearchUtils", "Error in parsing date");
        }

        return dateObj;
    }

    /**
     * Collects the DATE, MONTH, YEAR, TIME and TIMEZONE children by name and ignores all others.
     * If a name repeats, the last value wins.
     */
    private static Date parseDateNode(Node dateNode) {
        String date = null;
        String month = null;
        String year = null;
        String time = null;
        String timeZone = null;

        final NodeList dateItemNodes = dateNode.getChildNodes();
        for (int idx2 = 0; idx2 < dateItemNodes.getLength(); idx2++) {
            Node dateItemNode = dateItemNodes.item(idx2);
            String dateItemNodeName = dateItemNode.getNodeName();

            switch (dateItemNodeName) {
                case "DATE":
                    date = dateItemNode.getTextContent();
                    break;
                case "MONTH":
                    month = dateItemNode.getTextContent();
                    break;
                case "YEAR":
                    year = dateItemNode.getTextContent();
                    break;
                case "TIME":
                    time = dateItemNode.getTextContent();
                    break;
                case "TIMEZONE":
                    timeZone = dateItemNode.getTextContent();
                    break;
            }

        }

        final Date dateObj = buildDate(date, month, year, time, timeZone);
        return dateObj;
    }

    /**
     * Looks only at the first child of the BYLINES node and returns the text of the last LINK
     * element under it, or null if there is none.
     */
    private static String getLinkText(Node bylinesNode) {
        String linkText = null;

        Node uxHitNode = bylinesNode.getFirstChild();
        if (uxHitNode != null) {
            NodeList uxHitNodeChildren = uxHitNode.getChildNodes();
            for (int idx2 = 0; idx2 < uxHitNodeChildren.getLength(); idx2++) {
                Node linkNode = uxHitNodeChildren.item(idx2);
                if (linkNode.getNodeName().equals("LINK")) {
                    linkText = linkNode.getTextContent();
                }
            }
        }

        return linkText;
    }

    public static List<SearchResult> searchArticle(Context context, String term) throws IOException, ParserConfigurationException, SAXException, XPathExpressionException {
        String searchResult = null;

        AppConfigManager appMgr = AppConfigManager.getInstance();
        AppConfig appConfig = appMgr.getAppConfig();
        SearchConfig searchConfig = appConfig.search;
        String baseUrl = searchConfig.baseUrl;
        List<String> affiliateIds = searchConfig.affiliateIds;
        // An empty affiliate list gets the customer's affiliate id added. This changes the list
        // held in the app config itself, so later searches find it already filled. A null list
        // stays null, and then StringUtils.join returns null.
        if (affiliateIds != null && affiliateIds.size() == 0) {
            Customer customer = appConfig.customer;
            if (customer != null) {
                searchConfig.affiliateIds.add(customer.getAffiliateId());
            }
        }

        String affiliateIdsStr = StringUtils.join(searchConfig.affiliateIds, ",");
        int searchResultsPerPage = searchConfig.numResults;

        // A missing base URL or no affiliate ids shows a toast and then throws
        // IllegalArgumentException, in addition to the declared checked exceptions.
        if (StringUtils.isAnyEmpty(baseUrl, affiliateIdsStr)) {
            String imsg = "base-url or affiliate-ids is missing from frn-search in client manifest.";
            Toast.makeText(context, imsg, Toast.LENGTH_SHORT).show();
            throw new IllegalArgumentException(imsg);
        } else {
            // appendQueryParameter encodes each value, so the raw search term and the comma-joined
            // ids can be passed unchanged.
            Uri uri = Uri.parse(baseUrl).buildUpon()
                    .appendQueryParameter("qu", term)
                    .appendQueryParameter("affiliateno", affiliateIdsStr)
                    .appendQueryParameter("num", String.valueOf(searchResultsPerPage))
                    .build();
            String uriStr = uri.toString();

            AtomicInteger httpStatusCode = new AtomicInteger();
            searchResult = HttpFetcher.fetchContent(uriStr, httpStatusCode);
            DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
            DocumentBuilder docBuilder = dbFactory.newDocumentBuilder();
            XPath xpath = XPathFactory.newInstance().newXPath();

            // The body is parsed before the status code is looked at, so a non-200 response is
            // still parsed and throws SAXException if it is not well-formed XML.
            Document doc = docBuilder.parse(IOUtils.toInputStream(searchResult));
            XPathExpression searchArticleExpr = xpath.compile("/SEARCH/RESULTS/RESULT");
            NodeList results = (NodeList) searchArticleExpr.evaluate(doc, XPathConstants.NODESET);
            List<SearchResult> searchResults = new ArrayList<>();

            for (int idx1 = 0; idx1 < results.getLength(); idx1++) {
                Node result = results.item(idx1);

                String resultTitle = null;
                String resultHeadline = null;
                String resultDescription = null;
                Date resultLastEditedDate = null;
                Date resultCreationDate = null;
                String resultAbstractImage = null;
                ContentType resultType = null;
                String resultStatus = null;
                URL link = null;

                NodeList resultItemNodes = result.getChildNodes();

                for (int idx2 = 0; idx2 < resultItemNodes.getLength(); idx2++) {
                    Node resultItemNode = resultItemNodes.item(idx2);
                    String resultItemNodeName = resultItemNode.getNodeName();

                    switch (resultItemNodeName) {
                        case "TITLE":
                            resultTitle = resultItemNode.getTextContent();
                            break;
                        case "HEADLINE":
                            resultHeadline = resultItemNode.getTextContent();
                            break;
                        case "DESCRIPTION":
                            resultDescription = resultItemNode.getTextContent();
                            break;
                        case "LASTEDITEDDATE":
                            resultLastEditedDate = parseDateNode(resultItemNode);
                            break;
                        case "CREATIONDATE":
                            resultCreationDate = parseDateNode(resultItemNode);
                            break;
                        case "ABSTRACTIMAGE":
                            resultAbstractImage = resultItemNode.getTextContent();
                            break;
                        case "SEARCHRESULTTYPE":
                            String sourceId = resultItemNode.getTextContent();
                            // Source id "1" maps to ARTICLE and "2" to VIDEO_CLIP, and any other
                            // value leaves the type null.
                            if (sourceId.equals("1")) {
                                resultType = ContentType.ARTICLE;
                            } else if (sourceId.equals("2")) {
                                resultType = ContentType.VIDEO_CLIP;
                            }
                            break;
                        case "STATUS":
                            resultStatus = resultItemNode.getTextContent();
                            break;
                        case "BYLINES":
                            String linkText = getLinkText(resultItemNode);
                            if (linkText != null) {
                                // A malformed link throws MalformedURLException, which is an
                                // IOException, so it ends the whole search instead of skipping
                                // this result.
                                link = new URL(linkText);
                            }
                    }

                }

                // StringUtils.equals treats null safely, so a result with no STATUS element is
                // kept.
                if (!StringUtils.equals(resultStatus, "archive")) {
                    SearchResult res = new SearchResult(resultTitle, resultHeadline,
                            resultLastEditedDate, resultCreationDate,
                            resultAbstractImage, resultType, resultStatus, link);
                    searchResults.add(res);
                }
            }

            if (httpStatusCode.get() == HttpURLConnection.HTTP_OK) {
                AnalyticsTracker.instance.trackSearchSuccess(term, searchResults.size());
            }

            return searchResults;
        }
    }

    /**
     * A value object that only searchArticle creates, with public final fields.
     */
    public static class SearchResult {
        public final String newsItemId;
        public final String headline;
        public final Date lastUpdated;
        public final Date createdAt;
        public final String thumbnail;
        public final ContentType searchResultType;
        public final String status;
        public final URL link;

        @Override
        public String toString() {
            return "Result{" +
                    "headline='" + headline + '\'' +
                    ", newsItemId='" + newsItemId + '\'' +
                    ", lastUpdated=" + lastUpdated +
                    ", createdAt=" + createdAt +
                    ", thumbnail='" + thumbnail + '\'' +
                    ", searchResultType='" + searchResultType + '\'' +
                    ", status='" + status + '\'' +
                    ", link='" + link + '\'' +
                    '}';
        }

        /**
         * The first argument is stored in newsItemId and the second in headline. searchArticle
         * passes the TITLE text first, so newsItemId holds the title and headline holds the
         * HEADLINE text.
         */
        private SearchResult(String headline, String newsItemId, Date lastUpdated,
                             Date createdAt, String thumbnail, ContentType searchResultType,
                             String status, URL link) {
            this.newsItemId = headline;
            this.headline = newsItemId;
            this.lastUpdated = lastUpdated;
            this.createdAt = createdAt;
            this.thumbnail = thumbnail;
            this.searchResultType = searchResultType;
            this.status = status;
            this.link = link;
        }
    }
}
