/*
 * Pairs a contact's name with its number, both kept as plain strings.
 */
package com.galtatec.bridgepay.ui.screens

data class DeviceContact(val name: String, val number: String)
