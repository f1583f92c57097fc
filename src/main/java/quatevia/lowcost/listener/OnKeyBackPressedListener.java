package quatevia.lowcost.listener;

/**
 * Lets a fragment act on the back key before its activity handles it.
 */
public interface OnKeyBackPressedListener {
    void onBack();
}
