package com.miratra.mdm.features.impl;

import dagger.hilt.InstallIn;
import dagger.hilt.codegen.OriginatingElement;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedEntryPoint;

@OriginatingElement(
    topLevelClass = DnsAdBlockFeature.class
)
@GeneratedEntryPoint
@InstallIn(SingletonComponent.class)
public interface HiltWrapper_DnsAdBlockFeature_Dependencies extends DnsAdBlockFeature.Dependencies {
}
