/*
 * Maps the JVM default Locale to one of the language keys defined here, and returns default when
 * none fits. English matches on language alone. Every other key needs both language and country,
 * so a locale such as fr_CA or zh_SG falls through to default.
 */
package com.fenvatia.aipim.m.util;

import java.util.Locale;

public class SystemUtil {

    /**
     * The keys use an underscore, while the comparisons below build language-country strings with
     * a hyphen; callers only ever receive these keys.
     */
    public static final String LAN_ZH_CN = "zh_CN";
    public static final String LAN_ZH_HK = "zh_HK";
    public static final String LAN_EN = "en";

    public static final String LAN_DA_DK = "da_DK";
    public static final String LAN_DE_DE = "de_DE";
    public static final String LAN_ES_ES = "es_ES";
    public static final String LAN_FI_FI = "fi_FI";
    public static final String LAN_FR_FR = "fr_FR";
    public static final String LAN_IT_IT = "it_IT";
    public static final String LAN_NL_NL = "nl_NL";
    public static final String LAN_PT_PT = "pt_PT";
    public static final String LAN_SV_SE = "sv_SE";
    public static final String LAN_DEFAULT = "default";
    
    // 获取系统语言设置:如中文(zh-CN)返回zh_CN,未匹配时返回default
    public static final String getCurrentSystemLanguage() {
        // For language zh and country TW the chain builds zh-TW and returns zh_HK, the same key
        // that zh-HK gives.
        Locale locale = Locale.getDefault();
        
        // Any English variant, such as en_GB or en_US, returns en, because only the language is
        // formatted here.
        if ("en".equals(String.format("%s", locale.getLanguage()))) {
            return LAN_EN;
        }
        else if ("zh-CN".equals(String.format("%s-%s", locale.getLanguage(), locale.getCountry())))
            return LAN_ZH_CN;
        else if ("zh-TW".equals(String.format("%s-%s", locale.getLanguage(), locale.getCountry())))
            return LAN_ZH_HK;
        else if ("zh-HK".equals(String.format("%s-%s", locale.getLanguage(), locale.getCountry())))
            return LAN_ZH_HK;
        else if ("de-DE".equals(String.format("%s-%s", locale.getLanguage(), locale.getCountry())))
            return LAN_DE_DE;
        else if ("fr-FR".equals(String.format("%s-%s", locale.getLanguage(), locale.getCountry())))
            return LAN_FR_FR;
        else if ("it-IT".equals(String.format("%s-%s", locale.getLanguage(), locale.getCountry())))
            return LAN_IT_IT;
        else if ("es-ES".equals(String.format("%s-%s", locale.getLanguage(), locale.getCountry())))
            return LAN_ES_ES;
        else if ("sv-SE".equals(String.format("%s-%s", locale.getLanguage(), locale.getCountry())))
            return LAN_SV_SE;
        else if ("fi-FI".equals(String.format("%s-%s", locale.getLanguage(), locale.getCountry())))
            return LAN_FI_FI;
        else if ("da-DK".equals(String.format("%s-%s", locale.getLanguage(), locale.getCountry())))
            return LAN_DA_DK;
        else if ("pt-PT".equals(String.format("%s-%s", locale.getLanguage(), locale.getCountry())))
            return LAN_PT_PT;
        else if ("nl-NL".equals(String.format("%s-%s", locale.getLanguage(), locale.getCountry())))
            return LAN_NL_NL;
        else {
            // Reached for every pair not listed, for example pt_BR or de_AT.
            return LAN_DEFAULT;
        }
    }
       
}
