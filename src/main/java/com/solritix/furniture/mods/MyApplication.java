/*
 * Activates the AppMetrica SDK once per process at application start, using the API key from a
 * string resource, and turns on automatic activity tracking.
 */
package com.solritix.furniture.mods;

import androidx.multidex.MultiDexApplication;

import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;

public class MyApplication extends MultiDexApplication {
    /* * Переопределяем метод onCreate*/

    @Override
    public void onCreate() {

        super.onCreate();
// The config carries only the key; no other builder options are set.
YandexMetricaConfig config = YandexMetricaConfig
        .newConfigBuilder(getString(R.string.id_app_metrica))
        .build();


        // Инициализация AppMetrica SDK.
        YandexMetrica.activate(getApplicationContext(), config);
        // Отслеживание активности пользователей.
        YandexMetrica.enableActivityAutoTracking(this);
    }
}
