/*
 * The five payment categories that a media item can take.
 */
package fenvovo.obvaren.ilmenuclient.MenusClasses;

public enum MediaPaymentType {FREE, ASSET, SPONSOR, DEFAULT, NOSALE};
