package app.alrinor.vpn;

public final class BuildConfig {
    public static final String ADS_PROVIDER = "yandex";
    public static final String APPLICATION_ID = "app.alrinor.vpn.debug";
    public static final String BUILD_TYPE = "debug";
    public static final String CAS_ID = "";
    public static final String DEFAULT_API_BASE_URL = "https://api.vpn-service.example/";
    public static final boolean DEBUG = Boolean.parseBoolean("true");
    public static final String EXPECTED_SIGNING_CERT_SHA256 = "DC6ED11ED8279AA6024CA08FDAF47D06C1C17A7DA2CDFD5C1CD31E3B29581A10";
    public static final String FLAVOR = "direct";
    public static final String RELEASE_DOWNLOAD_URL = "https://vpn-service.example/download";
    public static final boolean ENABLE_XRAY_RUNTIME = true;
    public static final boolean SELF_UPDATE_ENABLED = true;
    public static final String SITE_BASE_URL = "https://vpn-service.example";
    public static final String UPDATE_API_PIN = "";
    public static final String UPDATE_CHANNEL = "direct";
    public static final String UPDATE_RELEASE_HOST = "releases.vpn-service.example";
    public static final String UPDATE_RELEASE_PIN = "";
    public static final int VERSION_CODE = 17;
    public static final String VERSION_NAME = "0.1.16-debug";
    public static final String YANDEX_REWARDED_BLOCK_ID = "demo-rewarded-yandex";
}
