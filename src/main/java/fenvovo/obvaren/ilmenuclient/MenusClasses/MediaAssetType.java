/*
 * The two kinds of media asset: audio or video.
 */
package fenvovo.obvaren.ilmenuclient.MenusClasses;

public enum MediaAssetType {AUDIO, VIDEO};
