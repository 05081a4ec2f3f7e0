package com.example.qsycaoyutao.ui

/**
 * LazyColumn items 的 contentType：按下标取出条目后交给 [contentType] 计算。
 */
internal class HistoryScreenItemContentType(
    private val contentType: (Any?) -> Any?,
    private val items: List<Any?>,
) : (Int) -> Any? {
    /**
     * Index must be valid for items, which must match the list whose size was handed to
     * LazyColumn.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
