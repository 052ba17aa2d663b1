package com.pelvilor.data

/**
 * The backend the app talks to. PRODUCTION is the default; QA is chosen by typing the QA switch key
 * (see String.isAPISwitchKey) in the newsletter field. Addresses are in res/values/api.xml.
 */
enum class Environment {
    PRODUCTION,
    QA
}
