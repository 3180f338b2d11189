/*
 * Stand-in for the host's hot-fix marker class: it is only ever referenced as Hack.class.
 */
package cn.jiajixin.nuwa;

public class Hack {
}
