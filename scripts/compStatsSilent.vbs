' Prints five figures of this computer from WMI, one a line, for WMISampler:
' CPU percent, available physical bytes, total physical bytes, used physical bytes, pages per second.
' Run as: cscript //Nologo compStatsSilent.vbs
Option Explicit
Dim wmi, item, available, total, pages

Set wmi = GetObject("winmgmts:\\.\root\cimv2")

For Each item In wmi.ExecQuery("Select PercentProcessorTime From Win32_PerfFormattedData_PerfOS_Processor Where Name = '_Total'")
    WScript.Echo item.PercentProcessorTime
Next

For Each item In wmi.ExecQuery("Select AvailableBytes, PagesPersec From Win32_PerfFormattedData_PerfOS_Memory")
    available = CDbl(item.AvailableBytes)
    pages = item.PagesPersec
Next

For Each item In wmi.ExecQuery("Select TotalPhysicalMemory From Win32_ComputerSystem")
    total = CDbl(item.TotalPhysicalMemory)
Next

WScript.Echo available
WScript.Echo total
WScript.Echo total - available
WScript.Echo pages
