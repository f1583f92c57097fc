package quatevia.lowcost.Util;

public class ResourceUtil {

    /**
     * Looks a resource id up by name in an R class, e.g. getResId("no_img_milk", R.drawable.class).
     * A name with no such resource throws.
     */
    public static int getResId(String resName, Class<?> c) throws NoSuchFieldException, IllegalAccessException {
        return c.getField(resName).getInt(null);
    }
}
