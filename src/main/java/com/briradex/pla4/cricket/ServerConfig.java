package com.briradex.pla4.cricket;

public class ServerConfig {


    // Website base URL
    public static String getWebUrl(){
        return System.getProperty("pla4.server", "https://www.fantasy-app.example");
    }

    // Server base URL
    public static String getServerUrl(){

        return System.getProperty("pla4.server", "http://203.0.113.10");

    }

    // Local network URL
    public static String getLocalUrl(){
        return System.getProperty("pla4.server", "http://192.168.0.116");
    }


    // Build type
    public static String getBuildType(){
        return "release";
    }

}
