/*
 * Contract for a host that gives layout ids for named fragments, adds fragments, and forwards
 * string actions to them.
 */
package com.vallenix.smartcam.base;

import java.util.List;

public interface FragmentActivityTemplate{
	
	public int getFramentLayoutID(String name);
	
	public boolean hasFragment();
	
	public void addFragment();
	
	public List<String> getActions();
	
	public boolean requestAction2Fragment(String str);
	
}
