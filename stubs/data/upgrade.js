{"about":"Stand-in upgrade settings for stubs/server/stubserver/StubServer.java; raise verCode above 1 to offer an update.",
 "version_upgrade":[{"verCode":1,"verName":"1.0","appUrl":"http://www.scanapp.example/upgradeConfig/Replace.apk","remark":"修复已知问题，提升扫描速度。","constraint":false}]}
