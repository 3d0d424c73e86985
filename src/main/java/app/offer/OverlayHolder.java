package app.offer;

/** The views of the shown overlay card that are filled in for the stored offer. */
public final class OverlayHolder {
    public Object formatter;
    public Object titleView;
    public Object priceView;
    public Object itemTitleView;
    public Object kmView;
    public Object earningsView;
}
