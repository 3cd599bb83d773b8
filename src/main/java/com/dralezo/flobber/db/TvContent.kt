/*
 * Room entity for tv_content rows with an id key and optional text; equality covers both fields.
 */
package com.dralezo.flobber.db

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "tv_content")
class TvContent(@PrimaryKey val id: Int, val content: String?) {
    override fun equals(other: Any?): Boolean {
        return this === other || other is TvContent && id == other.id && content == other.content
    }

    override fun hashCode(): Int {
        // Combines the same two fields that equals compares; for example, id 2 with null content
        // hashes to 62.
        return id * 31 + (content?.hashCode() ?: 0)
    }

    override fun toString(): String {
        return "Content(id=$id, content=$content)"
    }
}
