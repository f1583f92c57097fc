/*
 * Holds one saved search as a serializable value: the query, a name, an image path, an integer
 * price and a second query string, each with a getter and setter, plus a digit-grouped rendering
 * of the price.
 */
package quatevia.lowcost.Domain;

import java.io.Serializable;
import java.text.DecimalFormat;

public class SearchHistory implements Serializable {

    private String query;
    private String name;
    private String imgPath;
    private int price;
    private String googleQuery;

    public SearchHistory() {}

    public SearchHistory(String query, String name, String imgPath, int price) {
       // Delegates to the full constructor with an empty string, so googleQuery starts as ""
       // rather than null when this constructor is used.
       this(query, name,imgPath, price, "");
    }

    public SearchHistory(String query, String name, String imgPath, int price, String googleQuery) {
        this.query = query;
        this.name = name;
        this.imgPath = imgPath;
        this.price = price;
        this.googleQuery = googleQuery;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public String getImgPath() { return imgPath; }

    public void setImgPath(String imgPath) { this.imgPath = imgPath; }

    public int getPrice() { return price; }

    public String getFormattingPrice() {
        // Groups digits with the default locale's separator. For example, a price of 1234567
        // becomes 1,234,567 where that separator is a comma, and a negative price keeps its minus
        // sign.
        DecimalFormat formatter = new DecimalFormat("#,###,###");
        return formatter.format(price);
    }

    public String getGoogleQuery() {
        return googleQuery;
    }

    public void setGoogleQuery(String googleQuery) {
        this.googleQuery = googleQuery;
    }

    public void setPrice(int price) { this.price = price; }
}
