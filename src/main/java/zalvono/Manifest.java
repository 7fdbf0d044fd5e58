package zalvono;

//Holds the MAPS_RECEIVE permission string.
public final class Manifest
{
    /**
     * Nested name makes the constant read as Manifest.permission.MAPS_RECEIVE.
     */
    public static final class permission
    {
        public static final String MAPS_RECEIVE  = "com.where.common.permission.MAPS_RECEIVE";
    };
}
