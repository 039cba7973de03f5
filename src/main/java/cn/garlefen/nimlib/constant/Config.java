package cn.garlefen.nimlib.constant;

/**
 * 门铃模块的配置：云信 appKey/appSecret 与门铃接口地址
 */
public class Config {
    /**
     * Base of the doorbell HTTP API, the same setting as the app's NetManager.BASE_URL.
     */
    public static final String BASE_URL = System.getProperty("puleysmart.api.server", "http://127.0.0.1:8080/");

    private static String appKey;
    private static String appSecret;

    public static void initConfig(String appKey, String appSecret) {
        Config.appKey = appKey;
        Config.appSecret = appSecret;
    }
}
