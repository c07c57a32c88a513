package com.pribevel.buildit.plugins;

public class Plugins
{
    /*
    Fully qualified Class.class for the plugins required, these need to be manually added as plugins are made
     */
    private static Class<?>[] pluginsList = new Class<?>[] {PluginTemplate.class};

    public static Class<?>[] getPlugins()
    {
        // Returns the array itself, so all callers share it.
        return pluginsList;
    }
}
