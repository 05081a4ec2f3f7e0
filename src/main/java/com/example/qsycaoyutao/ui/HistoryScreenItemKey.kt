package com.example.qsycaoyutao.ui

/**
 * LazyColumn items 的 key：按下标取出条目后交给 [key] 计算。
 */
internal class HistoryScreenItemKey(
    private val key: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Index must be within items; an out-of-range index throws, so items must be the same list
     * LazyColumn was given.
     */
    override fun invoke(index: Int): Any? = key(items[index])
}
