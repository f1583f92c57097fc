/*
 * Pairs a piece of text with the list of Vision API vertices that locate it, plus a selection
 * flag; every field is a plain mutable property.
 */
package quatevia.lowcost.Domain;

import com.google.api.services.vision.v1.model.Vertex;

import java.util.List;

public class SearchResult {
    private String text;
    private List<Vertex> vertexList;

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Starts false; only setSelected changes it.
     */
    private boolean selected=false;

    public SearchResult(String text, List<Vertex> vertexList) {
        this.text = text;
        // Keeps the given list reference itself, so later changes to that list show through
        // getVertexList.
        this.vertexList = vertexList;
    }

    public List<Vertex> getVertexList() {
        return vertexList;
    }

    public void setVertexList(List<Vertex> vertexList) {
        this.vertexList = vertexList;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }



}
