/*
 * Callback that Registration receives through SelectServiceProviderFragment to learn which
 * provider the user chose.
 */
package com.fenvovo.obvaren.ipmediamobile.registration;

public interface SelectServiceProviderListener
{
	public void OnSelectServiceProvider(CServiceProvider SelectedServiceProvider);
}
