package com.sellavia.bake.utils.glidemoudle;

/**
 * 暂不实现
 */
public class NineImageLoader {
}
