package com.miratra.mdm.appblocker

/**
 * `AppBlockerViewModel`'de uygulama listesinin filtreleme türü.
 *
 * - [USER_ONLY]: yalnızca kullanıcının yüklediği (sistem olmayan) uygulamaları filtreler.
 * - [ALL_EXCEPT_CORE]: çekirdek sistem paketleri hariç tüm uygulamaları gösterir.
 * - [LAUNCHER_ONLY]: yalnızca başlatıcı uygulamalarını gösterir.
 * - [ALL]: paket türüne bakılmaksızın tüm uygulamaları gösterir.
 */
enum class AppFilterType {
    /**
     * Declaration order fixes ordinal and values() order, so reordering changes any index-based
     * use.
     */
    USER_ONLY,
    ALL_EXCEPT_CORE,
    LAUNCHER_ONLY,
    ALL
}
