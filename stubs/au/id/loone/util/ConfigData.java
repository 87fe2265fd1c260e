package au.id.loone.util;

/**
 * Stand-in for the outside base class of settings beans, which cannot be had here. It has no
 * members, since none are called; ConfigurationManager fills the beans that extend it.
 */
public class ConfigData
{
}
