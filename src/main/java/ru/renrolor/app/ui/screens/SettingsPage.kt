/*
 * Enumerates the settings pages as eight constants, declared from Root through Updates.
 */
package ru.renrolor.app.ui.screens

enum class SettingsPage { Root, Profile, Appearance, Security, Privacy, Panic, Contacts, Updates }
