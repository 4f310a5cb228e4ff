package app.alrinor.vpn.update

import java.util.Locale

/**
 * The maintenance message in the app's language: [MaintenanceInfo.messageRu] under a Russian
 * locale, [MaintenanceInfo.messageEn] otherwise. [app.alrinor.vpn.locale.AppLocale] makes a chosen
 * language the default locale; "system" leaves the device's.
 */
fun resolveLocaleMessage(maintenance: MaintenanceInfo): String? =
    if (Locale.getDefault().language == "ru") maintenance.messageRu else maintenance.messageEn
