package com.syrato.museumibeacon.config;

public class AppConst {
    // папка с картинками
    public final static String DIRPATH_PHOTO    = "featured";

    // дополнительные и пользовательский сигналы
    // общий префикс для наших сигналов
    public final static String ExtSignal = "com.syrato.museumibeacon.";

    public final static String SignalVisibleItems       = ExtSignal + "VISIBLE_ITEMS";          // информация о видимых объектах
    public final static String SignalVisibleSections    = ExtSignal + "VISIBLE_SECTIONS";       // информация о видимых разделах

    public final static String SignalNearestSection     = ExtSignal + "NEAREST_SECTION";        // информация о ближайшем разделе
    /**
     * The value ends in NEAREST_BEACONS, plural, unlike the field name; receivers match the value.
     */
    public final static String SignalNearestBeacon      = ExtSignal + "NEAREST_BEACONS";        // информация о ближайших маяках

    public final static String SignalGeofence           = ExtSignal + "GEOFENCE";               // сигнал геолокации

    public final static String SignalMuseumEntered      = ExtSignal + "MUSEUM_ENTERED";         // вошли в музей
    public final static String SignalMuseumExited       = ExtSignal + "MUSEUM_EXITED";          // вышли из музея

    /**
     * Senders put the address in the "url" extra.
     */
    public final static String SignalShowUrl            = ExtSignal + "SHOW_URL";               // сигнал в активити о необходимости показа страницы из интернет

    public final static String SignalShowSurveyDialog   = ExtSignal + "SHOW_SURVEY_DIALOG";     // сигнал в активити о показе диалога опроса

    public final static String SignalShowStoreDialog   = ExtSignal + "SHOW_STORE_DIALOG";     // сигнал в активити о показе диалога магазина

    /**
     * CouponFindDialog sends this after a coupon is redeemed, to open the coupon list.
     */
    public final static String SignalCouponsDialog  = ExtSignal + "SHOW_COUPONS_DIALOG";    // сигнал в активити о показе купонов
    public final static String SignalProductBought  = ExtSignal + "PRODUCT_BOUGHT";             // сигнал о том, что мерчандайз куплен

    public final static String SignalUpdateMenu         = ExtSignal + "UPDATE_MENU";            // сигнал в активити о обновлении (показе) меню

    // геймовые сигналы
    public final static String SignalNextPage           = ExtSignal + "Game.NextPage";          // показ следующей страницы
    public final static String SignalShowPoints         = ExtSignal + "Game.ShowPoints";        // активация экрана "количество очков"

}
