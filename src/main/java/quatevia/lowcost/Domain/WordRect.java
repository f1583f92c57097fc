package quatevia.lowcost.Domain;

/**
 * A selected word with the top-left corner and the height of its box. Sorting puts the lowest rank
 * first.
 */
public class WordRect implements Comparable<WordRect> {
    private String text;
    private int x;
    private int y;
    private int h;
    private int rank;

    public WordRect(String text, int x, int y, int h) {
        this.text = text;
        this.x = x;
        this.y = y;
        this.h = h;
    }

    public String getText() {
        return text;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getH() {
        return h;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    @Override
    public int compareTo(WordRect other) {
        return Integer.compare(rank, other.rank);
    }
}
