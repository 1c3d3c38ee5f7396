package com.syrato.museumibeacon.config;

import android.os.Bundle;

import com.google.android.gms.maps.model.LatLng;
import com.syrato.museumibeacon.fragments.BaseFragment;
import com.syrato.museumibeacon.fragments.items.ItemDetailsFragment;

import java.util.TimeZone;

public class BranchConfig {
    public static final boolean zooConfiguration = false;

    // Геолокация работает?
    public static final boolean geofence_enabled = false;
    // Сколько нужно пройти от точки "входа", чтобы возник сигнал
    public static final float geofence_distance = 0;
    // Координаты точки входа
    public static final LatLng geofence_location = null;

    // Используется ли Верв в этой версии?
    public static final boolean verveAdsActive = true;

    // Ключевое значение для основной (большой) рекламы Верв
    public static final String verveAdKeyword = "sdmuseumart";
    // Ключевое значение для малой рекламы Верв
    public static final String vervePartnerKeyword = "sdmuseumart";

    // Часовой пояс
    public static final TimeZone muzeum_zone = TimeZone.getTimeZone("US/Eastern");


    // Функция для получения страницы объекта
    // первый -- код объекта
    // второй -- без страниц покупки?
    public static BaseFragment getItemPage(long itemId, boolean without_purchase){
        Bundle b = new Bundle();
        // The no-purchase flag is put only when true; if the key is missing, purchase pages are
        // allowed.
        b.putLong("Id_item_entity_key", itemId);
        if (without_purchase)
            b.putBoolean("no_purchase_entity_key", true);
        ItemDetailsFragment f = new ItemDetailsFragment();
        f.setArguments(b);
        return f;
    }
    // Функция для получения дополнительных страниц меню, специфичных именно для нашего клиента
    // если страница не найдена, используем null
    public static BaseFragment menuExtras(int itemId){
        // Always null in this build, so there are no extra menu pages.
        return null;
    }
    // Функция для получения фрагментов, вызываемых на основе свойства "source_id" в закладках
    // параметр - значение свойства "source_id" в закладках, если вернул "null" ничего не делаем
    public static BaseFragment getFragmentBySource(Object source_obj){
        // Always null here, so a bookmark source never opens a fragment.
        return null;
    }
}
