package com.zalrolin.healthcall.healthcall.data.datasource

import com.zalrolin.healthcall.healthcall.data.model.Care
import com.zalrolin.healthcall.healthcall.data.model.CareDelay
import com.zalrolin.healthcall.healthcall.data.model.CareType

/** Sample cares for the previews. */
val careListMock: List<Care> = listOf(
    Care("1", CareType.MEDICATION, "Doliprane", "Comprimé", "2", "08:00", CareDelay("2030-01-01T08:30:00")),
    Care("2", CareType.PRESTATION, "Toilette", null, "", "09:00", CareDelay("2020-01-01T09:30:00"), "30 min"),
)
